package com.dalvaza.installer.model.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

// PIM info for a country, stored in the pim_info table
@Entity(tableName = "pim_info")
data class PIMCountryInfo(
    @SerializedName("country_code") @PrimaryKey
    var countryCode: String,

    @SerializedName("threshold")
    var threshold: Float? = null,

    @SerializedName("curve")
    var curve: List<CurveInfo>?,

    @SerializedName("phase_supported")
    var phaseSupported: List<String>?
)
