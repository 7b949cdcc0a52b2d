/*
 * Models a tariff as a currency, buy and sell season lists, an optional single rate, storage
 * settings, offline-sync flags and purchase, buyback and battery data, and carries it between
 * components by JSON and by Parcel. The Gson-based toString gives a JSON view, while writeToParcel
 * and CREATOR.createFromParcel move the fields through a Parcel by hand in one fixed order that
 * both must share. Nullable fields go out as a 0/1 presence int followed by the value only when
 * present. The storage properties required by BaseTariff pass straight through to the nested
 * StorageSettings object.
 */
package com.dalvaza.installer.core.data.tariffandstorage

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.core.data.utils.gson.GsonUtils
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import util.helpers.ParcelStringUtils
import kotlinx.parcelize.parcelableCreator

/**
 * Data-class describing a Tariff entity
 */
data class Tariff(
    @LocalField var tariffId: Int = 0,
    @SerializedName("currency") var currency: Currency? = Currency(""),
    @SerializedName("seasons") var seasons: ArrayList<Season>? = arrayListOf(),
    @SerializedName("seasons_sell") var seasonsSell: ArrayList<Season>? = arrayListOf(),
    @SerializedName("single_rate") var singleRate: SingleRate? = null,
    @SerializedName("set") var set: Boolean = false,
    @SerializedName("storage_settings") var storageSettings: StorageSettings? = null,
    @LocalField var tSystemId: Long? = -1L,
    @LocalField var createdOffline: Boolean = false,
    @LocalField var updatedOffline: Boolean = false,
    @LocalField @SerializedName("purchase") var purchase: TariffSettings? = null,
    @LocalField @SerializedName("buyback") var buyback: TariffSettings? = null,
    @LocalField @SerializedName("battery_config") var batteryConfig: BatteryConfig? = null
) : Parcelable, BaseTariff {
    /**
     * Runs after the primary constructor, so any tariffId argument, including the one read back
     * from a Parcel, is replaced by this sum. Int addition wraps on overflow. The sum is taken
     * once, so later changes to currency, seasons, seasonsSell or tSystemId leave tariffId stale
     * until it is set again.
     */
    init {
        // the id is derived from the content, overriding the passed value
        tariffId = currency.hashCode()
            .plus(seasons.hashCode())
            .plus(seasonsSell.hashCode())
            .plus(tSystemId.hashCode())
    }

 /**
  * Builds a new Gson instance on each call and renders the whole object as JSON; which fields are
  * left out is decided per field by GsonUtils.
  */
 override fun toString(): String {
        return GsonBuilder()
            .setExclusionStrategies(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes): Boolean {
                    return GsonUtils.shouldSkipFieldSerialization(f)
                }

                // No class is excluded as a whole, so nested types are serialized unless a single
                // field is skipped.
                override fun shouldSkipClass(clazz: Class<*>): Boolean {
                    return false
                }
            })
            .create().toJson(this)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in CREATOR.createFromParcel step by step;
     * adding, dropping or reordering one field shifts every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(tariffId)
        // Presence flag: 0 means null and nothing more follows for this field, 1 means the value
        // comes next.
        out.writeInt(if (currency == null) 0 else 1)
        currency?.let {
            it.writeToParcel(out, flags)
        }
        out.writeInt(if (seasons == null) 0 else 1)
        seasons?.let {
            // The element count goes before the items so the reader can size the list and know
            // when to stop.
            out.writeInt(it.size)
            it.forEach {
                it.writeToParcel(out, flags)
            }
        }
        out.writeInt(if (seasonsSell == null) 0 else 1)
        seasonsSell?.let {
            out.writeInt(it.size)
            it.forEach {
                it.writeToParcel(out, flags)
            }
        }
        out.writeInt(if (singleRate == null) 0 else 1)
        singleRate?.let {
            it.writeToParcel(out, flags)
        }
        // Booleans are written as ints, 1 for true and 0 for false, and read back as any non-zero
        // value meaning true.
        out.writeInt(if (set) 1 else 0)
        out.writeInt(if (storageSettings == null) 0 else 1)
        storageSettings?.let {
            it.writeToParcel(out, flags)
        }
        // A null tSystemId writes only the 0 flag; the default -1L is a real value and writes 1
        // followed by the long.
        out.writeInt(if (tSystemId == null) 0 else 1)
        tSystemId?.let {
            out.writeLong(it)
        }
        out.writeInt(if (createdOffline) 1 else 0)
        out.writeInt(if (updatedOffline) 1 else 0)
        out.writeInt(if (purchase == null) 0 else 1)
        purchase?.let {
            it.writeToParcel(out, flags)
        }
        out.writeInt(if (buyback == null) 0 else 1)
        buyback?.let {
            it.writeToParcel(out, flags)
        }
        out.writeInt(if (batteryConfig == null) 0 else 1)
        batteryConfig?.let {
            it.writeToParcel(out, flags)
        }
    }

    /**
     * Returns the same StorageSettings reference held by this tariff, or null.
     */
    override val storageSettingsForLog: StorageSettings?
        get() = storageSettings

    /**
     * These setters do nothing while storageSettings is null; they never create a StorageSettings.
     * Each getter returns null both when storageSettings is absent and when the field itself is
     * null.
     */
    override var chargeFromGrid: Boolean?
        get() = storageSettings?.chargeFromGrid
        set(chargeFromGrid) {
            storageSettings?.chargeFromGrid = chargeFromGrid
        }

    override var storageMode: String?
        get() = storageSettings?.mode
        set(storageMode) {
            storageSettings?.mode = storageMode
        }

    override var reservedSoc: Float?
        get() = storageSettings?.reservedSoc
        set(reservedSoc) {
            storageSettings?.reservedSoc = reservedSoc
        }

    override var veryLowSoc: Float?
        get() = storageSettings?.veryLowSoc
        set(veryLowSoc) {
            storageSettings?.veryLowSoc = veryLowSoc
        }

    /**
     * Overrides default [Object.equals] method
     * @return true if given [other] is equal to itself or if all their contained data are equals
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // tariffId is compared first even though it is derived from currency, seasons, seasonsSell
        // and tSystemId, so two tariffs built from equal content but one with a reassigned
        // tariffId are unequal.
        if (tariffId != (other as Tariff).tariffId) return false
        if (currency != other.currency) return false
        if (seasons != other.seasons) return false
        if (seasonsSell != other.seasonsSell) return false
        if (singleRate != other.singleRate) return false
        if (set != other.set) return false
        if (storageSettings != other.storageSettings) return false
        if (tSystemId != other.tSystemId) return false
        if (createdOffline != other.createdOffline) return false
        if (updatedOffline != other.updatedOffline) return false
        if (purchase != other.purchase) return false
        if (buyback != other.buyback) return false
        if (batteryConfig != other.batteryConfig) return false
        return true
    }

    /**
     * Overrides default [Object.hashCode] method
     * @return hash combining all contained data
     */
    override fun hashCode(): Int {
        // Starts from the derived tariffId and folds in each field with the factor 31, mapping
        // null to 0 and false/true to 0/1; Int multiplication wraps on overflow.
        var result = tariffId
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + (seasons?.hashCode() ?: 0)
        result = 31 * result + (seasonsSell?.hashCode() ?: 0)
        result = 31 * result + (singleRate?.hashCode() ?: 0)
        result = 31 * result + (if (set) 1 else 0)
        result = 31 * result + (storageSettings?.hashCode() ?: 0)
        result = 31 * result + (tSystemId?.hashCode() ?: 0)
        result = 31 * result + (if (createdOffline) 1 else 0)
        result = 31 * result + (if (updatedOffline) 1 else 0)
        result = 31 * result + (purchase?.hashCode() ?: 0)
        result = 31 * result + (buyback?.hashCode() ?: 0)
        result = 31 * result + (batteryConfig?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * Parcelable creator
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Tariff> = object : Parcelable.Creator<Tariff> {
            // Reads the fields back in exactly the order writeToParcel wrote them, checking each
            // presence flag before reading the value.
            override fun createFromParcel(parcel: Parcel): Tariff {
                val tariffId = parcel.readInt()
                val currency: Currency? = if (parcel.readInt() == 0) null else Currency.CREATOR.createFromParcel(parcel)
                val seasons = if (parcel.readInt() == 0) null else {
                    val len = parcel.readInt()
                    val seasons = ArrayList<Season>(len)
                    var idx = 0
                    // The index returned by readParcelableInto is fed back in, and the loop ends
                    // only when it equals the count written earlier. A count of 0 gives an empty
                    // list rather than null.
                    while (idx != len) {
                        idx = ParcelStringUtils.readParcelableInto(parcelableCreator<Season>(), parcel, seasons, idx, 1)
                    }
                    seasons
                }
                val seasonsSell = if (parcel.readInt() == 0) null else {
                    val len = parcel.readInt()
                    val seasonsSell = ArrayList<Season>(len)
                    var idx = 0
                    while (idx != len) {
                        idx = ParcelStringUtils.readParcelableInto(parcelableCreator<Season>(), parcel, seasonsSell, idx, 1)
                    }
                    seasonsSell
                }
                val singleRate: SingleRate? = if (parcel.readInt() == 0) null else parcelableCreator<SingleRate>().createFromParcel(parcel)
                val set = parcel.readInt() != 0
                val storageSettings: StorageSettings? = if (parcel.readInt() == 0) null else StorageSettings.CREATOR.createFromParcel(parcel)
                // Flag 0 gives null here, as opposed to the -1L constructor default.
                val tSystemId = if (parcel.readInt() == 0) null else parcel.readLong()
                val createdOffline = parcel.readInt() != 0
                val updatedOffline = parcel.readInt() != 0
                val purchase: TariffSettings? = if (parcel.readInt() == 0) null else TariffSettings.CREATOR.createFromParcel(parcel)
                val buyback: TariffSettings? = if (parcel.readInt() == 0) null else TariffSettings.CREATOR.createFromParcel(parcel)
                val batteryConfig: BatteryConfig? = if (parcel.readInt() == 0) null else BatteryConfig.CREATOR.createFromParcel(parcel)
                // The tariffId passed here is overwritten by the init block, which recomputes it
                // from the restored currency, seasons, seasonsSell and tSystemId.
                return Tariff(
                    tariffId,
                    currency,
                    seasons,
                    seasonsSell,
                    singleRate,
                    set,
                    storageSettings,
                    tSystemId,
                    createdOffline,
                    updatedOffline,
                    purchase,
                    buyback,
                    batteryConfig
                )
            }

            // Needed by the Parcelable contract for creating typed arrays; each slot starts as
            // null.
            override fun newArray(size: Int): Array<Tariff?> {
                return arrayOfNulls(size)
            }
        }
    }

}
