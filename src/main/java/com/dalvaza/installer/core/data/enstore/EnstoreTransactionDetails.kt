/*
 * Describes one placed order as Gson reads it from JSON, with its status, amounts, placement time,
 * site and a single nested PurchaseDetails.
 */
package com.dalvaza.installer.core.data.enstore

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so there is no no-argument constructor; every field is nullable, and
 * any key missing from the JSON leaves its field null.
 */
data class EnstoreTransactionDetails(
    @SerializedName("order_id")
    var order_id: Int?,
    @SerializedName("status")
    var status: String?,
    @SerializedName("paid_amount")
    var paid_amount: Float?,
    @SerializedName("total_amount")
    var total_amount: Float?,
    @SerializedName("placed_on")
    var placed_on: Int?,
    @SerializedName("purchase_details")
    var purchase_details: PurchaseDetails?,
    @SerializedName("site_id")
    var site_id: Int?
)
