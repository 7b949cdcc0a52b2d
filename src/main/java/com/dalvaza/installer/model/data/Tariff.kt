/*
 * Holds a tariff's currency, buy and sell seasons, single rate and storage settings as a
 * Parcelable data class whose JSON keys come from SerializedName, while LocalField marks the
 * fields kept on the device. Construction derives tariffId from the content, and toString renders
 * the object as JSON through Gson.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable

import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Tariff(

  @LocalField
  var tariffId: Int = 0,

  @SerializedName("currency")
  var currency: Currency? = Currency(""),

  @SerializedName("seasons")
  var seasons: ArrayList<Season>? = arrayListOf(),

  @SerializedName("seasons_sell")
  var seasonsSell: ArrayList<Season>? = arrayListOf(),

  @SerializedName("single_rate")
  var singleRate: SingleRate? = null,

  @SerializedName("storage_settings")
  var storageSettings: StorageSettings? = null,

  @LocalField
  var tSystemId: Long? = -1L,

  @LocalField
  var createdOffline: Boolean = false,

  @LocalField
  var updatedOffline: Boolean = false
)  :  Parcelable{


  // The id is always derived from the content, whatever value was passed in
  init {
    // Kotlin's hashCode on null gives 0, and Int addition wraps on overflow. singleRate,
    // storageSettings and the offline flags do not feed the id, and later edits to the vars leave
    // it unchanged.
    tariffId = currency.hashCode() +
      seasons.hashCode() +
      seasonsSell.hashCode() +
      tSystemId.hashCode()
  }

  override fun toString(): String {
    // A fresh Gson is built on each call, so the JSON follows the current field values.
    return GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
      override fun shouldSkipField(f: FieldAttributes): Boolean {
        for (annotation in f.annotations) {
          if (annotation.annotationClass == LocalField::class) {
            // The first LocalField annotation decides: its shouldSkipSerialization flag says
            // whether the field is left out.
            return (annotation as LocalField).shouldSkipSerialization
          }
        }
        return false
      }

      override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
      }
    }).create().toJson(this)
  }

  /**
   * 0 declares that the parcel holds no file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }
}
