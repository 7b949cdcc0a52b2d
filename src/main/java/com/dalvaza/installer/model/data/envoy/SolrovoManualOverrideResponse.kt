/*
 * Models a Gson-parsed reply whose data_records object holds one override record under the key
 * "6". The nested classes follow the JSON nesting: the response holds DataRecords, which holds a
 * flat SolrovoOverrideDetails of integer readings and flag words. Gson fills these fields by
 * reflection and does not apply Kotlin null checks. So a missing data_records or "6" key can leave
 * a non-null-typed field null, and a missing number reads as 0.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class SolrovoManualOverrideResponse(
  @SerializedName("data_records")
  val data_records : DataRecords,
){
  /**
   * The record sits under the JSON key "6"; any other key leaves solrovoOverrideDetails unset.
   */
  data class DataRecords(
    @SerializedName("6")
    val solrovoOverrideDetails: SolrovoOverrideDetails
  )

  /**
   * Each field is a raw Int copied from the JSON, including the flag, state and is_sync_possible
   * fields. Nothing here decodes bits or states, and no unit or scaling is applied to the voltage,
   * frequency or temperature values.
   */
  data class SolrovoOverrideDetails(
    @SerializedName("flags")
    val flags: Int,
    @SerializedName("Grid_AC_L1_V")
    val grid_AC_L1_V: Int,
    @SerializedName("Grid_AC_L2_V")
    val grid_AC_L2_V: Int,
    @SerializedName("Grid_AC_L1L2_V")
    val grid_AC_L1L2_V: Int,
    @SerializedName("Grid_AC_Freq")
    val grid_AC_Freq: Int,
    @SerializedName("ATS_Temperature")
    val aTS_Temperature: Int,
    @SerializedName("E3_Temperature")
    val e3_Temperature: Int,
    @SerializedName("COM_AC_L1_V")
    val cOM_AC_L1_V: Int,
    @SerializedName("COM_AC_L2_V")
    val cOM_AC_L2_V: Int,
    @SerializedName("COM_AC_L1L2_V")
    val cOM_AC_L1L2_V: Int,
    @SerializedName("COM_AC_Freq")
    val cOM_AC_Freq: Int,
    @SerializedName("Generator_AC_L1L2_V")
    val generator_AC_L1L2_V: Int,
    @SerializedName("Generator_AC_Freq")
    val generator_AC_Freq: Int,
    @SerializedName("is_sync_possible")
    val is_sync_possible: Int,
    @SerializedName("EP_Error_Flags")
    val eP_Error_Flags: Int,
    @SerializedName("EP_Warning_Flags")
    val eP_Warning_Flags: Int,
    @SerializedName("EP_Current_State")
    val eP_Current_State: Int,
    @SerializedName("EP_Relay_State")
    val eP_Relay_State: Int,
    @SerializedName("regulatory_flags")
    val regulatory_flags: Int,
    @SerializedName("offgrid_reason_flags")
    val offgrid_reason_flags: Int
  )
}
