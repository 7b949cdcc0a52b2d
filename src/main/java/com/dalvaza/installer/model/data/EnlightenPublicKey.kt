package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

//Public key data class holding all the key details
data class EnlightenPublicKey(
    @SerializedName("key_hash") val keyHash: String,
    @SerializedName("expiry_date") val expiryDate: Long,
    @SerializedName("expiry_date_minus_1_month") val oneMonthPriorExpiryDate: Long,
    @SerializedName("level") val level: String
)
