/*
 * Gson-mapped minimum version and its type, made Parcelable so it can travel in Android bundles.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class PCSMinVersion (@SerializedName("min_version") var minVersion: String,
                          @SerializedName("type") var type: String): Parcelable
