/*
 * Holds one purchase line that Gson maps to and from JSON through the snake_case keys named in the
 * annotations.
 */
package com.dalvaza.installer.core.data.enstore

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; a key missing
 * from the JSON keeps its default.
 */
data class EnstorePurchase(
    @SerializedName("sku")
    var sku: String? = "",
    @SerializedName("quantity")
    var quantity: Int? = 0,
    @SerializedName("discount")
    var discount: Float? = 0f,
    @SerializedName("site_id")
    var site_id: Int? = 0
)
