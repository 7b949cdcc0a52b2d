/*
 * Gson model of one priced SKU with an id, sku code, name and price. Each field is nullable and
 * defaults to zero or an empty string.
 */
package com.dalvaza.installer.core.data.enstore

import com.google.gson.annotations.SerializedName

data class EnstorePricing (
    @SerializedName("id") var id: Int? =0,
    @SerializedName("sku") var sku: String? ="",
    @SerializedName("name") var name: String? ="",
    @SerializedName("price") var price: Double? =0.0
)
