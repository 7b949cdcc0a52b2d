/*
 * Parcelable wrapper for one mutable integer, which Gson maps to a JSON key containing a space.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class AggPowKey(
  @SerializedName("Agg Pow")
  var aggPow: Int
) : Parcelable
