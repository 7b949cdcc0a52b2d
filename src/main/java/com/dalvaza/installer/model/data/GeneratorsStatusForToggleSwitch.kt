/*
 * Carries the generator command from the JSON field gen_cmd and is parcelable through @Parcelize.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class GeneratorsStatusForToggleSwitch(
        @SerializedName("gen_cmd")
        var genCmd: String? = null
): Parcelable
