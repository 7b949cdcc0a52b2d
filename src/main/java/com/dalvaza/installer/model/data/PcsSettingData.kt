/*
 * Holds one PCS settings record and carries it between components, from the JSON layer (Gson
 * names), a Room table keyed by serial number, and Android parcels. The three nested settings
 * groups and the outer class each hand-write their Parcelable form. Each constructor that takes a
 * Parcel must read fields in exactly the order its writeToParcel wrote them. The private Parcel
 * extensions at the end define the flag-then-value encoding that all of those readers mirror. Pel
 * settings travel through JSON and parcels but are kept out of the Room table.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.model.data.AggregatePelSettingsData.PelSettings
import com.google.gson.annotations.SerializedName
import java.util.HashMap
import kotlinx.parcelize.parcelableCreator

/**
 * Room stores one row per serialNumber, so saving a second record with the same serial number
 * targets the same key. Fields marked LocalField have no SerializedName, unlike the others. The
 * nested groups default to non-null objects, so writeToParcel writes them without a presence flag.
 */
@Entity(tableName = "PcsSetting")
data class PcsSettingData(
    @SerializedName("encharge_oversubscription")
    var enchargeOversubscription: EnchargeOversubscription = EnchargeOversubscription(false, null, null, 0, 0, null),
    @SerializedName("_id")
    var id: Int? = null,
    @SerializedName("main_panel_compatibility")
    var mainPanelCompatibility: MainPanelCompatibility = MainPanelCompatibility(
        false, null, null, 0.0, null, null, false, false, 0.0, pvBreakerSize = 0.0
    ),
    @SerializedName("pv_oversubscription")
    var pvOversubscription: PvOversubscription= PvOversubscription(false, null, null, null),
    @SerializedName("pel_settings")
    @Ignore
    var pelSettings: PelSettings? = PelSettings(),
    @LocalField
    @PrimaryKey
    var serialNumber: String = "",
    @LocalField
    var createdOffline: Boolean? = false,
    @LocalField
    var updatedOffline: Boolean? = false
) : Parcelable {
    /**
     * The default in PcsSettingData builds this with enabled false, both breaker sizes null, both
     * port counts 0 and type null.
     */
    data class EnchargeOversubscription(
        @SerializedName("enabled")
        var enabled: Boolean?,
        @SerializedName("encharge_breaker_size")
        var enchargeBreakerSize: Double?,
        @SerializedName("der3_breaker_size")
        var der3BreakerSize: Double?,
        @SerializedName("port_1_encharge_count")
        var port1EnchargeCount: Int?,
        @SerializedName("port_2_encharge_count")
        var port2EnchargeCount: Int?,
        @SerializedName("type")
        var type: String?
    ) : Parcelable {
        /**
         * Reads each nullable field as a presence int and then the value only when the flag is
         * non-zero. For example, enabled=true is read from the ints 1,1 and null from a single 0.
         * type uses Parcel's own string encoding, which can hold null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
            parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
            parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readString()
        )

        /**
         * The write order here is the contract for the Parcel constructor above, and reordering
         * either side shifts every later field.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeNullableBoolean(enabled)
            parcel.writeNullableDouble(enchargeBreakerSize)
            parcel.writeNullableDouble(der3BreakerSize)
            parcel.writeNullableInt(port1EnchargeCount)
            parcel.writeNullableInt(port2EnchargeCount)
            parcel.writeString(type)
        }

        /**
         * Returns 0 because no field is a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so Android can find it when unparceling, and the outer class calls it
         * directly.
         */
        companion object CREATOR : Parcelable.Creator<EnchargeOversubscription> {
            override fun createFromParcel(parcel: Parcel): EnchargeOversubscription {
                return EnchargeOversubscription(parcel)
            }

            override fun newArray(size: Int): kotlin.Array<EnchargeOversubscription?> {
                return arrayOfNulls(size)
            }
        }
    }
    /**
     * The default in PcsSettingData has every field null except enabled, which is false.
     */
    data class PvOversubscription(
        @SerializedName("enabled")
        var enabled: Boolean?,
        @SerializedName("microinverter_types")
        var microinverterTypes: HashMap<String, Int>?,
        @SerializedName("pv_breaker_size")
        var pvBreakerSize: Double?,
        @SerializedName("type")
        var type: String?
    ) : Parcelable {
        /**
         * Follows the same flag-then-value layout as writeToParcel, with the map as a nested flag,
         * count and pairs block.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
            parcel.readInt().let {
                if (it == 0) {
                    null
                } else {
                    // The entry count written by writeNullableIntMap, which also sizes the new
                    // map.
                    val size = parcel.readInt()
                    // Keys come from readString, which is typed nullable, so the map is built with
                    // nullable keys and then cast to the declared type.
                    HashMap<String?, Int>(size).apply {
                        repeat(size) {
                            put(parcel.readString(), parcel.readInt())
                        }
                    } as HashMap<String, Int>
                }
            },
            parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
            parcel.readString()
        )

        /**
         * Writes enabled, the map, the breaker size and then type, which is the order the
         * constructor reads them back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeNullableBoolean(enabled)
            parcel.writeNullableIntMap(microinverterTypes)
            parcel.writeNullableDouble(pvBreakerSize)
            parcel.writeString(type)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PvOversubscription> {
            override fun createFromParcel(parcel: Parcel): PvOversubscription {
                return PvOversubscription(parcel)
            }

            override fun newArray(size: Int): kotlin.Array<PvOversubscription?> {
                return arrayOfNulls(size)
            }
        }
    }
    /**
     * The outer default passes nine values by position and pvBreakerSize by name, leaving override
     * at its default of false. mainLoadPanelBuster and mainServiceBreakerRating start as null,
     * while mainPanelDerBreaker and maxBackFeed start at 0.0.
     */
    data class MainPanelCompatibility(
        @SerializedName("enabled")
        var enabled: Boolean? = false,
        @SerializedName("main_load_panel_buster")
        var mainLoadPanelBuster: Double?,
        @SerializedName("main_service_breaker_rating")
        var mainServiceBreakerRating: Double?,
        @SerializedName("main_panel_der_breaker")
        var mainPanelDerBreaker: Double?,
        @SerializedName("microinverter_types")
        var microinverterTypes: HashMap<String, Int>?,
        @SerializedName("type")
        var type: String?,
        @LocalField
        var isEnabledInEnlighten: Boolean? = false,
        @LocalField
        var isEnabledInApMode: Boolean? = false,
        @SerializedName("max_back_feed")
        var maxBackFeed: Double?,
        @SerializedName("override")
        var override: Boolean? = false,
        @SerializedName("pv_breaker_size")
        var pvBreakerSize: Double?
    ) : Parcelable {
        /**
         * The eleven reads must line up one-to-one with the eleven writes below, including the two
         * LocalField booleans that sit between type and maxBackFeed.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
            parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
            parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
            parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
            parcel.readInt().let {
                // A 0 flag means the map was null, and no count or pairs follow it.
                if (it == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    HashMap<String?, Int>(size).apply {
                        repeat(size) {
                            put(parcel.readString(), parcel.readInt())
                        }
                    } as HashMap<String, Int>
                }
            },
            parcel.readString(),
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
            parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
            parcel.readInt().let { if (it != 0) parcel.readDouble() else null }
        )

        /**
         * Every field, including the LocalField ones, goes into the parcel, so values held only on
         * the device survive being passed between components.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeNullableBoolean(enabled)
            parcel.writeNullableDouble(mainLoadPanelBuster)
            parcel.writeNullableDouble(mainServiceBreakerRating)
            parcel.writeNullableDouble(mainPanelDerBreaker)
            parcel.writeNullableIntMap(microinverterTypes)
            parcel.writeString(type)
            parcel.writeNullableBoolean(isEnabledInEnlighten)
            parcel.writeNullableBoolean(isEnabledInApMode)
            parcel.writeNullableDouble(maxBackFeed)
            parcel.writeNullableBoolean(override)
            parcel.writeNullableDouble(pvBreakerSize)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<MainPanelCompatibility> {
            override fun createFromParcel(parcel: Parcel): MainPanelCompatibility {
                return MainPanelCompatibility(parcel)
            }

            override fun newArray(size: Int): kotlin.Array<MainPanelCompatibility?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Rebuilds the nested groups by calling their creators in place, with no flag ahead of them,
     * matching writeToParcel. serialNumber uses !! because the writer always stores a non-null
     * String. Pel settings are read with parcelableCreator only when their flag is 1.
     */
    constructor(parcel: Parcel) : this(
        EnchargeOversubscription.CREATOR.createFromParcel(parcel),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        MainPanelCompatibility.CREATOR.createFromParcel(parcel),
        PvOversubscription.CREATOR.createFromParcel(parcel),
        parcel.readInt().let { if (it == 0) null else parcelableCreator<PelSettings>().createFromParcel(parcel) },
        parcel.readString()!!,
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 }
    )

    /**
     * Writes the nested groups through their own writeToParcel, so their layout is inlined into
     * this parcel rather than written as separate Parcelable objects.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        enchargeOversubscription.writeToParcel(parcel, flags)
        parcel.writeNullableInt(id)
        mainPanelCompatibility.writeToParcel(parcel, flags)
        pvOversubscription.writeToParcel(parcel, flags)
        // Copies the mutable property into a local so the null check smart-casts it for the call
        // below.
        val pelSettings = pelSettings
        // Writes a hand-made presence flag because PelSettings is written inline. The constructor
        // reads it back with a check for 0.
        if (pelSettings == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            pelSettings.writeToParcel(parcel, flags)
        }
        // serialNumber is non-null and is written with no flag, so the reader takes the next
        // string directly.
        parcel.writeString(serialNumber)
        parcel.writeNullableBoolean(createdOffline)
        parcel.writeNullableBoolean(updatedOffline)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PcsSettingData> {
        override fun createFromParcel(parcel: Parcel): PcsSettingData {
            return PcsSettingData(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<PcsSettingData?> {
            return arrayOfNulls(size)
        }
    }
}

// Nullable values are written as a 0/1 presence flag followed by the value when present.
private fun Parcel.writeNullableBoolean(value: Boolean?) {
    // An example of the encoding is null → 0, false → 1,0 and true → 1,1, and the readers treat
    // any non-zero second int as true.
    if (value == null) {
        writeInt(0)
    } else {
        writeInt(1)
        writeInt(if (value) 1 else 0)
    }
}

/**
 * A present value takes one int flag plus one double, and null takes only the flag.
 */
private fun Parcel.writeNullableDouble(value: Double?) {
    if (value == null) {
        writeInt(0)
    } else {
        writeInt(1)
        writeDouble(value)
    }
}

/**
 * This serves id in the outer class and the port counts in EnchargeOversubscription, whose readers
 * skip the value int when the flag is 0.
 */
private fun Parcel.writeNullableInt(value: Int?) {
    if (value == null) {
        writeInt(0)
    } else {
        writeInt(1)
        writeInt(value)
    }
}

/**
 * An empty map still writes flag 1 and count 0, so the reader gets back an empty map rather than
 * null.
 */
private fun Parcel.writeNullableIntMap(value: HashMap<String, Int>?) {
    if (value == null) {
        writeInt(0)
    } else {
        writeInt(1)
        writeInt(value.size)
        // Each entry writes its key and then its count. For example, a map with one key "A" mapped
        // to 3 gives 1, 1, "A", 3 after the flag and size.
        for ((key, count) in value) {
            writeString(key)
            writeInt(count)
        }
    }
}
