/*
 * Wraps the list of strings found under the JSON key ensemble_envoy and is Parcelable through
 * @Parcelize.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Defaults to an empty list, never null, when built without arguments.
 */
@Parcelize
data class ReplacementEnsembleEnvoys(
    @SerializedName("ensemble_envoy")
    val ensembleEnvoys: List<String> = emptyList(),
): Parcelable
