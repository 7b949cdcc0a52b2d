/*
 * Carries a relay configuration read from JSON through Gson's snake_case keys; both fields are
 * nullable, default to null, and @Parcelize makes it Parcelable.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class RelayConfig(

    /** list of relay limit levels */
    @SerializedName("limit_levels")
    val limitLevels: List<LimitLevel>? = null,

    /** default percentage limit */
    @SerializedName("default_pct_limit")
    val defaultPctLimit: Int? = null,

    ) : Parcelable
