package com.dalvaza.installer.core.data.enstore

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Pairs typed SKU orders with the untyped order info, kept as a raw Gson JsonObject. Both default
 * to empty instances rather than null.
 */
data class EnstoreData (

    @SerializedName("sku_orders") var skuOrders: SKUorders? = SKUorders(),
    @SerializedName("orders_info") var order_info: JsonObject? = JsonObject()

)
