/*
 * Pairs a site id and a part number read from site_id and part_num, with -1 as the id default.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class ReplacementEnvoyInfo(

    @SerializedName("site_id")
    val siteId: Long = -1,

    @SerializedName("part_num")
    val partNumber: String = "",
)
