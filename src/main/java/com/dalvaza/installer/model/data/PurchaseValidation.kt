package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * Defaults to an empty list so a validation object built in code never holds a null list.
 */
data class PurchaseValidation(
    @SerializedName("items") var items: ArrayList<Items> = arrayListOf()
)

/**
 * One order of the store's order search; only its status is requested (fields=items[status]).
 */
data class Items(
    @SerializedName("status") var status: String? = null
)
