/*
 * Holds the cart URL that Gson reads from the JSON key cart_url, possibly null.
 */
package com.dalvaza.installer.core.data.enstore

import com.google.gson.annotations.SerializedName

data class EnStoreCartURL(
    @SerializedName("cart_url") val cart_url: String?
)
