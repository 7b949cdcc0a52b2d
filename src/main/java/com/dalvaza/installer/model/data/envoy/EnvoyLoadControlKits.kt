/*
 * Builds the load_controls JSON payload from scanned system records. Only records whose status is
 * NORMAL are copied, and each one is converted field by field.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.devices.Scanned
import com.dalvaza.installer.utils.toLowCase
import com.google.gson.annotations.SerializedName

data class EnvoyLoadControlKits(
    @SerializedName("load_controls") val loadControlKits: ArrayList<ScannedQuaviLio>?
) {
    /**
     * Part number and status are nullable. Only part number and id fall back to empty strings
     * during conversion.
     */
    data class ScannedQuaviLio(
        @SerializedName( "serial_number") val serialNumber: String,
        @SerializedName( "part_number") val partNumber: String? = "",
        @SerializedName("id") val id: String = "",
        @SerializedName("status") val status: String? = ""
    )
    companion object {
        /**
         * A null list yields an empty kit list. The status match is case-sensitive against the
         * enum name, so "NORMAL" is kept and sent lower-cased while "normal" is dropped.
         */
        fun convertSystemQuaviLioToEnvoy(systemQuaviLio: List<Scanned>?): EnvoyLoadControlKits {

            val quaviLio = EnvoyLoadControlKits(ArrayList())
            systemQuaviLio?.let { it ->
                it.forEach { loadControl ->
                    if (loadControl.status.equals(EnStatus.NORMAL.name)) {
                        val scanned = ScannedQuaviLio(
                            serialNumber = loadControl.serial_number,
                            partNumber = loadControl.part_number ?: "",
                            id = loadControl.id?.toString() ?: "",
                            status = loadControl.status?.toLowCase()
                        )
                        // loadControlKits was created as an ArrayList just above, so this add
                        // always runs.
                        quaviLio.loadControlKits?.add(scanned)
                    }
                }
            }
            return quaviLio
        }
    }
}
