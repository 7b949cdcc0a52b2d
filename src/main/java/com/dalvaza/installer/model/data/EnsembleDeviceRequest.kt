/*
 * Describes a JSON request body, keyed through Gson @SerializedName, that names envoy serial
 * numbers. It adds optional per-envoy battery (Encharge) and Solrovo groups, backup and
 * consumption settings, a DER block and two flags. Only the nested Encharge can pass through an
 * Android Parcel, using a hand-written layout that its CREATOR reads back in the same order.
 * toString renders the object as JSON instead of the data-class default.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.core.data.utils.gson.GsonUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

/**
 * consumptionMonitor is sent under the key partial_backup_type, and List<Solrovo> here resolves to
 * the nested Solrovo below, not the top-level one.
 */
data class EnsembleDeviceRequest(
  @SerializedName("envoy_serial_numbers") val envoySerialNumbers: List<String>,
  @SerializedName("encharge") val encharge: List<Encharge>? = null,
  @SerializedName("solrovo") val solrovo: List<Solrovo>? = null,
  @SerializedName("backup_type") val backupType: Int? = null,
  @SerializedName("partial_backup_type") val consumptionMonitor: Int? = null,
  @SerializedName("der") val der: DER? = null,
  @SerializedName("override_geo_check") val overrideGeoCheck: Boolean? = null,
  @SerializedName("new_iqsc_added") var newIqscAdded: Boolean? = null
) {
  /**
   * Gives an empty envoy list and sets backupType and consumptionMonitor to 0 instead of null;
   * Gson leaves null fields out by default, so these two keys still appear in the JSON of a
   * default-constructed request.
   */
  constructor() : this(arrayListOf(), null, null, 0, 0, null)

  override fun toString(): String {
    // A new Gson is built on every call, and whether a field is written depends only on GsonUtils,
    // because shouldSkipClass never skips a class.
    return GsonBuilder()
      .setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
          return GsonUtils.shouldSkipFieldSerialization(f)
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean {
          return false
        }
      })
      .create()
      .toJson(this)
  }

  data class Encharge(
    @SerializedName("encharge_serial_numbers") val enchargeSerialNumbers: List<String>?,
    @SerializedName("envoy_serial_number") val envoySerialNumber: String?,
    @SerializedName("phase_values") val phaseValues: HashMap<String, Int>? = hashMapOf()
  ) : Parcelable {
    override fun describeContents(): Int {
      return 0
    }

    /**
     * Writes the serial list, then the envoy serial, then 0 for a null phaseValues or 1 followed
     * by the entry count and each key and value; createFromParcel must read in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeStringList(enchargeSerialNumbers)
      dest.writeString(envoySerialNumber)
      if (phaseValues == null) {
        dest.writeInt(0)
      } else {
        dest.writeInt(1)
        dest.writeInt(phaseValues.size)
        phaseValues.forEach { detail ->
          dest.writeString(detail.key)
          dest.writeInt(detail.value)
        }
      }
    }

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<Encharge> {
        // Keys are read as written, nulls included.
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): Encharge {
          val enchargeSerialNumbers = source.createStringArrayList()
          val envoySerialNumber = source.readString()
          // Built with nullable keys to match readString, then cast unchecked to the declared
          // non-null key type on return.
          var phaseValues: HashMap<String?, Int>? = null
          if (source.readInt() != 0) {
            val keySize = source.readInt()
            phaseValues = HashMap(keySize)
            for (keyIndex in 0 until keySize) {
              phaseValues[source.readString()] = source.readInt()
            }
          }
          return Encharge(enchargeSerialNumbers, envoySerialNumber, phaseValues as HashMap<String, Int>?)
        }

        override fun newArray(size: Int): kotlin.Array<Encharge?> {
          return arrayOfNulls(size)
        }

      }
    }
  }

  /**
   * Unlike the top-level Solrovo, this one carries no details map and is not Parcelable.
   */
  data class Solrovo(
    @SerializedName("solrovo_serial_numbers") val solrovoSerialNumbers: List<String>?,
    @SerializedName("envoy_serial_number") val envoySerialNumber: String?
  )

  data class BackupSetting(
    @SerializedName("sn") val serialNumber: String,
    @SerializedName("backup") val backup: Int = 0
  )

  enum class BatteryBackupType {
    NONE, PARTIAL, FULL
  }

  enum class ConsumptionMonitor {
    NONE, MAIN_SERVICE_PANEL, BACKUP_SUB_PANEL
  }

  enum class SolroVoStates {
    OPEN, CLOSED
  }
}
