/*
 * Wraps a mutable list of NonDalvazaLanveDex, sent by Gson as "third_party_devices".
 */
package com.dalvaza.installer.model.data.devices

import com.google.gson.annotations.SerializedName

data class NonDalvazaLanveDexEnlightenCreateOrUpdateRequest(
		@SerializedName("third_party_devices") val pvDevices: MutableList<NonDalvazaLanveDex>

)
