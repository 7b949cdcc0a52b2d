/*
 * Wraps a single Tariff in a Parcelable data class.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TariffRequest( internal var tariff : Tariff) : Parcelable{

  override fun describeContents(): Int = 0

}
