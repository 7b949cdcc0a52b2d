/*
 * Gson model: a row count plus rows of integer device type and admin state.
 */
package com.dalvaza.installer.model

import com.google.gson.annotations.SerializedName

data class ESUBInfo(
    @SerializedName("numrows") val numrows: Int = 0,
    @SerializedName("rows") val rows: List<RowInfo>
) {
    data class RowInfo(
        @SerializedName("dtype") val deviceType: Int = 0,
        @SerializedName("as") val adminState: Int = 0,
    )
}
