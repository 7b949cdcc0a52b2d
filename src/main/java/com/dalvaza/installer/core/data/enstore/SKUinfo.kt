/*
 * Maps two fixed SKU keys to SKUquant objects when Gson reads or writes this JSON.
 */
package com.dalvaza.installer.core.data.enstore

import com.google.gson.annotations.SerializedName

/**
 * A key missing from the JSON keeps its default SKUquant with quantity zero.
 */
data class SKUinfo(
    @SerializedName("SC-NA-GK-SW")
    var generator: SKUquant? = SKUquant(0),
    @SerializedName("SC-NA-LK-SW")
    var loadControl: SKUquant? = SKUquant(0),
)
