/*
 * Holds the Solrovo units reporting to one envoy plus a per-key map of string details, in the JSON
 * shape Gson maps through @SerializedName. Parceling is hand-written: writeToParcel emits a
 * presence flag and count prefixes, and CREATOR rebuilds the nested maps by reading the same
 * sequence.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Solrovo(
  @SerializedName("solrovo_serial_numbers") val solrovoSerialNumbers: List<String>?,
  @SerializedName("envoy_serial_number") val envoySerialNumber: String?,
  @SerializedName("solrovo_details") val solrovoDetails: HashMap<String, HashMap<String, String>>?
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  /**
   * Writes the serial list, then the envoy serial, then a presence flag (0 for null details, 1
   * otherwise), then the outer entry count, then each outer key with its inner count and string
   * pairs.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeStringList(solrovoSerialNumbers)
    dest.writeString(envoySerialNumber)
    if (solrovoDetails == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(solrovoDetails.size)
      solrovoDetails.forEach { pair ->
        dest.writeString(pair.key)
        // Each inner map carries its own size so the reader knows how many pairs belong to this
        // key; for example, two outer keys with 3 and 1 details write the counts 2, then 3, then
        // 1.
        dest.writeInt(pair.value.size)
        pair.value.forEach { detail ->
          dest.writeString(detail.key)
          dest.writeString(detail.value)
        }
      }
    }
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Solrovo> {
      // Keys and values are read as written, nulls included.
      @Suppress("UNCHECKED_CAST")
      override fun createFromParcel(source: Parcel): Solrovo {
        val snList = source.createStringArrayList()
        val envoySN = source.readString()
        var solrovoDetails: HashMap<String?, HashMap<String?, String?>>? = null
        // Any nonzero flag means a map follows; 0 leaves solrovoDetails null.
        if (source.readInt() != 0) {
          val keySize = source.readInt()
          solrovoDetails = HashMap(keySize)
          for (keyIndex in 0 until keySize) {
            val key = source.readString()
            val mapSize = source.readInt()
            val details = HashMap<String?, String?>(mapSize)
            for (detailIndex in 0 until mapSize) {
              details[source.readString()] = source.readString()
            }
            solrovoDetails[key] = details
          }
        }
        return Solrovo(snList, envoySN, solrovoDetails as HashMap<String, HashMap<String, String>>?)
      }

      override fun newArray(size: Int): kotlin.Array<Solrovo?> {
        return arrayOfNulls(size)
      }
    }
  }
}
