/*
 * Wraps one integer under the JSON key quantity, defaulting to zero.
 */
package com.dalvaza.installer.core.data.enstore

import com.google.gson.annotations.SerializedName

data class SKUquant(
    @SerializedName("quantity")
    var quantity: Int? = 0
)
