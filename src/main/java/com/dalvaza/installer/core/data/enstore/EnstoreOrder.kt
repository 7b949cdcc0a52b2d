package com.dalvaza.installer.core.data.enstore

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a single order with its id, status, placed_on, user and SKU info. Every field
 * defaults to zero, an empty string, or an SKUinfo built from two default SKUquant values.
 */
data class EnstoreOrder(

    @SerializedName("order_id") var order_id: Int? =0,
    @SerializedName("status") var status: String? = "",
    @SerializedName("placed_on") var placed_on: Int? = 0,
    @SerializedName("user") var user: String? = "",
    @SerializedName("skus_info") var skus_info: SKUinfo? = SKUinfo(SKUquant(),SKUquant())

)
