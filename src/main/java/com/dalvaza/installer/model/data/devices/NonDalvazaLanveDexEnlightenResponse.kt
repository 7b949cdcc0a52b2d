/*
 * Gson target holding an optional site id and the "third_party_devices" list of
 * NonDalvazaLanveDex.
 */
package com.dalvaza.installer.model.data.devices

import com.google.gson.annotations.SerializedName

data class NonDalvazaLanveDexEnlightenResponse(
		@SerializedName("site_id") val siteId: Long? = null,
		@SerializedName("third_party_devices") val pvDevices: MutableList<NonDalvazaLanveDex>

)
