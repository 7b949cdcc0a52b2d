/*
 * Parcelable manufacturer entry read by Gson from pv_ keys, holding an id, a name and its models,
 * all nullable.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Manufacturer
(
    @SerializedName("pv_manufacturer_id")
    val id : Int? = null,

    @SerializedName("pv_manufacturer_name")
    val name : String? = null,

    @SerializedName("pv_models")
    val models : List<Model>? = null
):Parcelable
