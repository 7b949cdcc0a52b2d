/*
 * Nested purchase_details object of a transaction, giving the SKU and its quantity.
 */
package com.dalvaza.installer.core.data.enstore

import com.google.gson.annotations.SerializedName

data class PurchaseDetails(
    @SerializedName("sku")
    var sku: String?,
    @SerializedName("quantity")
    var quantity: Int?
)
