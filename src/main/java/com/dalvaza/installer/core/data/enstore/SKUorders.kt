/*
 * Maps the same two SKU keys as SKUinfo to lists of integers instead of quantities.
 */
package com.dalvaza.installer.core.data.enstore

import com.google.gson.annotations.SerializedName

/**
 * Both lists default to empty, so a missing key gives an empty list.
 */
data class SKUorders(
    @SerializedName("SC-NA-GK-SW")
    var generator: ArrayList<Int>? = arrayListOf(),
    @SerializedName("SC-NA-LK-SW")
    var loadControl: ArrayList<Int>? = arrayListOf(),
)
