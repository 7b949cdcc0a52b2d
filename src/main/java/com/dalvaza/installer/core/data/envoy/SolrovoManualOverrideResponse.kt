/*
 * Gson-mapped data classes for one JSON response, nested three levels deep: the response holds a
 * record container, which holds one details object of integer readings. Gson matches each property
 * by its SerializedName string, so Kotlin property names can be renamed freely but the annotation
 * strings must match the payload keys exactly.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Response data of the Solrovo manual override query.
 *
 * The override details are nested under "data_records" with the key "6".
 */
data class SolrovoManualOverrideResponse(
    @SerializedName("data_records")
    val dataRecords: DataRecords
) {
    /**
     * Gson does not enforce Kotlin non-null types, so a payload without the expected key leaves
     * this property null despite its declared type.
     */
    data class DataRecords(
        @SerializedName("6")
        val solrovoOverrideDetails: SolrovoOverrideDetails
    )

    /**
     * Every field is a plain Int, including isSyncPossible, so callers compare numbers rather than
     * booleans, and an absent key reads as 0, indistinguishable from a reported zero.
     */
    data class SolrovoOverrideDetails(
        @SerializedName("flags")
        val flags: Int,
        @SerializedName("Grid_AC_L1_V")
        val gridAcL1V: Int,
        @SerializedName("Grid_AC_L2_V")
        val gridAcL2V: Int,
        @SerializedName("Grid_AC_L1L2_V")
        val gridAcL1l2V: Int,
        @SerializedName("Grid_AC_Freq")
        val gridAcFreq: Int,
        @SerializedName("ATS_Temperature")
        val atsTemperature: Int,
        @SerializedName("E3_Temperature")
        val e3Temperature: Int,
        @SerializedName("COM_AC_L1_V")
        val comAcL1V: Int,
        @SerializedName("COM_AC_L2_V")
        val comAcL2V: Int,
        @SerializedName("COM_AC_L1L2_V")
        val comAcL1l2V: Int,
        @SerializedName("COM_AC_Freq")
        val comAcFreq: Int,
        @SerializedName("Generator_AC_L1L2_V")
        val generatorAcL1l2V: Int,
        @SerializedName("Generator_AC_Freq")
        val generatorAcFreq: Int,
        @SerializedName("is_sync_possible")
        val isSyncPossible: Int,
        @SerializedName("EP_Error_Flags")
        val epErrorFlags: Int,
        @SerializedName("EP_Warning_Flags")
        val epWarningFlags: Int,
        @SerializedName("EP_Current_State")
        val epCurrentState: Int,
        @SerializedName("EP_Relay_State")
        val epRelayState: Int,
        @SerializedName("regulatory_flags")
        val regulatoryFlags: Int,
        @SerializedName("offgrid_reason_flags")
        val offgridReasonFlags: Int
    )
}
