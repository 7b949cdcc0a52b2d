/*
 * Gson serializes this request body's frequency string under the plc_freq key.
 */
package com.dalvaza.installer.view.systems.provision

import com.google.gson.annotations.SerializedName

data class FrequencyRequest(@SerializedName("plc_freq") private val plcFreq: String)
