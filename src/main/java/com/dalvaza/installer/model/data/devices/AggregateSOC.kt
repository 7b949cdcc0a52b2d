package com.dalvaza.installer.model.data.devices

import com.google.gson.annotations.SerializedName

/**
 * Aggregate state of charge (SOC) values.
 *
 * @property aggSoc The aggregate SOC.
 * @property encAggSoc The ENC aggregate SOC.
 */
data class AggregateSOC(
    @SerializedName("agg_soc")
    val aggSoc: Int = 0,
    @SerializedName("ENC_agg_soc")
    val encAggSoc: Int = 0,
)
