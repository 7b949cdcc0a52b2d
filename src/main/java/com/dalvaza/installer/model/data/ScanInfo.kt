/*
 * Holds Gson-parsed lookup tables of product mappings, one list per device family, and resolves a
 * scanned TAN to a part number. getDeviceList picks the list for a DeviceType, and getMappingList
 * searches it for the first entry whose tan matches. The companion builds a mostly blank Envoy
 * mapping.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.utils.Constants
import com.google.gson.annotations.SerializedName

data class ScanInfo(
    @SerializedName("comms_kit") val commsKit: List<Mapping>,
    @SerializedName("encharge") val encharge: List<Mapping>,
    @SerializedName("solrovo") val solrovo: List<Mapping>,
    @SerializedName("envoy") val envoy: List<Mapping>,
    @SerializedName("micro") val micro: List<Mapping>,
    @SerializedName("lck") val lck: List<Mapping>,
    @SerializedName("q_relay") val torriLia: List<Mapping>,
) {
    data class Mapping(
        @SerializedName("man") val man: String,
        @SerializedName("part_num") val partNumber: String,
        @SerializedName("product") val product: String,
        @SerializedName("sku") val sku: String,
        @SerializedName("tan") val tan: String,
        @SerializedName("can_change_phase") val canChangePhase: Boolean,
        @SerializedName("default_phase") val defaultPhase: Int,
        @SerializedName("envoy_name") val envoyName: String,
        @SerializedName("part_variant") val partVariant: String,
        @SerializedName("family") val family: String,
        @SerializedName("region") val region: String,
        @SerializedName("phase") val phase: Int,
    )

    /**
     * DeviceType values without a branch here get a fresh empty list instead of an error.
     */
    fun getDeviceList(deviceType: DeviceType) : List<Mapping>{
        return when(deviceType){
            DeviceType.ENCHARGE -> {
                encharge
            }

            DeviceType.SOLROVO -> {
                solrovo
            }

            DeviceType.ENVOY -> {
                envoy
            }

            DeviceType.MICRO_INVERTERS -> {
                micro
            }
            DeviceType.LOAD_CONTROL_KIT -> {
                lck
            }
            DeviceType.Q_RELAY -> {
                torriLia
            }
            else -> {
                arrayListOf()
            }

        }
    }

    /**
     * Returns the part number of the first mapping whose tan equals tanNumber, or null; e.g.
     * entries A→P1, A→P2, B→P3 with tanNumber A give P1.
     */
    fun getMappingList(
        deviceType: DeviceType,
        tanNumber: String?
    ): String? {
        // A null TAN returns null before any list is read.
        if (tanNumber == null) return null
        val mappingList = arrayListOf<Mapping>()

        // Entries deserialized by Gson may be null; those are skipped.
        getDeviceList(deviceType).forEach { mapping ->
            if (mapping?.tan == tanNumber) mappingList.add(mapping)
        }
        // Every match is collected, but only the first in list order counts; no match gives null
        // through getOrNull.
        return mappingList.getOrNull(0)?.partNumber
    }

    companion object{

        /**
         * Every string is empty and phase is 0; only canChangePhase (true) and defaultPhase, taken
         * from the maximum available meter phase count, are set otherwise.
         */
        fun getDefaultMappingForEnvoy() = Mapping(
            canChangePhase = true,
            defaultPhase = Constants.MeterPhase.MAX_AVAILABLE.phaseCount,
            envoyName = "",
            partVariant = "",
            family = "",
            man = "",
            partNumber = "",
            region = "",
            tan = "",
            sku = "",
            product = "",
            phase = 0
        )
    }
}
