/*
 * Gson model holding one serial number, read from the JSON key "sn".
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

class SerialNumber(@SerializedName("sn") val namber: String)
