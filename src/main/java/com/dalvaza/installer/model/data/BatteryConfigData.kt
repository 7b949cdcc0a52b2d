/*
 * Holds a battery configuration record whose JSON keys Gson maps through @SerializedName, and
 * passes it between Android components as a Parcel. The outer object holds the current config, an
 * optional usage list, a requested config, a list of earlier configs and a system id. Each nested
 * type writes and reads its own fields. Every writeToParcel must emit values in exactly the order
 * its Parcel constructor reads them, because the parcel carries no field names and one misplaced
 * int shifts every later read. The outer writer calls the nested writers, and the outer reader
 * calls the nested CREATOR objects in the same sequence.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * All properties are mutable and nullable except previousBatteryConfig, which is never null and
 * defaults to an empty list for callers that omit it.
 */
data class BatteryConfigData (

    @SerializedName("battery_config")
    var batteryConfig: BatteryConfig?,

    @SerializedName("battery_usage")
    var batteryUsage: List<BatteryUsage?>?,

    @SerializedName("requested_config")
    var requestedConfig: RequestedConfig?,

    @SerializedName("previous_battery_config")
    var previousBatteryConfig: ArrayList<PreviousBatteryConfig> = arrayListOf(),

    @SerializedName("system_id")
    var systemId: Int?

): Parcelable {
    // Nullable values are preceded by a 0/1 presence flag in the parcel.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else BatteryConfig.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
            ArrayList<BatteryUsage?>(size).apply {
                // Each element has its own flag, so a list such as [usage, null] reads back with
                // the null kept at the same index.
                repeat(size) {
                    add(if (parcel.readInt() == 0) null else BatteryUsage.createFromParcel(parcel))
                }
            }
        },
        if (parcel.readInt() == 0) null else RequestedConfig.createFromParcel(parcel),
        parcel.readInt().let { size ->
            ArrayList<PreviousBatteryConfig>(size).apply {
                // These elements carry no presence flag because the list type forbids nulls, so
                // the leading count is the only framing. An empty list reads back from a single
                // size of 0.
                repeat(size) { add(PreviousBatteryConfig.createFromParcel(parcel)) }
            }
        },
        if (parcel.readInt() == 0) null else parcel.readInt()
    ) {
    }

    /**
     * Fields are written in declaration order, and the Parcel constructor reads them in that same
     * order, so adding or reordering a field means changing both together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val config = batteryConfig
        if (config == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            config.writeToParcel(parcel, flags)
        }
        // The usage list is written as a flag, then the size, then a flag and body for each
        // element. For example, [BatteryUsage("a","b"), null] becomes 1, 2, 1, "a", "b", 0, while
        // a null list is a single 0.
        val usageList = batteryUsage
        if (usageList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(usageList.size)
            for (usage in usageList) {
                if (usage == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    usage.writeToParcel(parcel, flags)
                }
            }
        }
        val requested = requestedConfig
        if (requested == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            requested.writeToParcel(parcel, flags)
        }
        // The count is written with no flag before it, because the reader reads the size directly.
        val previous = previousBatteryConfig
        parcel.writeInt(previous.size)
        for (item in previous) {
            item.writeToParcel(parcel, flags)
        }
        // systemId uses the same flag-then-value pair as the nested ints, so null and 0 stay
        // distinct after a round trip.
        val id = systemId
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
    }

    /**
     * Returns 0 because none of these fields holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Android Parcelable contract looks for a creator named CREATOR, so the companion takes
     * that name. Its createFromParcel just hands the parcel to the secondary constructor.
     */
    companion object CREATOR : Parcelable.Creator<BatteryConfigData> {
        override fun createFromParcel(parcel: Parcel): BatteryConfigData {
            return BatteryConfigData(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<BatteryConfigData?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "BatteryConfigData(batteryConfig=$batteryConfig, batteryUsage=$batteryUsage, requestedConfig=$requestedConfig, previousBatteryConfig=$previousBatteryConfig, systemId=$systemId)"
    }

    /**
     * Holds the current battery settings. Its two ints use presence flags, while its two strings
     * rely on writeString and readString, which carry null themselves.
     */
    data class BatteryConfig(

        @SerializedName("battery_backup_percentage")
        var batteryBackupPercentage: Int?,

        @SerializedName("task_status")
        var taskStatus: String?,

        @SerializedName("usage")
        var usage: String?,

        @SerializedName("very_low_soc")
        var veryLowSoc: Int?

    ): Parcelable {
        /**
         * Reads the backup flag and value, then task status, then usage, then the low-SoC flag and
         * value. Any nonzero flag counts as present.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt()
        ) {
        }

        /**
         * The string fields get no flag of their own, so their position between the two flagged
         * ints must match the constructor's reads.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val backup = batteryBackupPercentage
            if (backup == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(backup)
            }
            parcel.writeString(taskStatus)
            parcel.writeString(usage)
            val lowSoc = veryLowSoc
            if (lowSoc == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(lowSoc)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BatteryConfig> {
            override fun createFromParcel(parcel: Parcel): BatteryConfig {
                return BatteryConfig(parcel)
            }

            override fun newArray(size: Int): kotlin.Array<BatteryConfig?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            return "BatteryConfig(batteryBackupPercentage=$batteryBackupPercentage, taskStatus=$taskStatus, usage=$usage, veryLowSoc=$veryLowSoc)"
        }


    }

    /**
     * Holds one option/value pair of the usage list. Both fields are strings, so neither needs a
     * presence flag.
     */
    data class BatteryUsage(

        @SerializedName("option")
        var option: String?,

        @SerializedName("value")
        var value: String?


    ): Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(option)
            parcel.writeString(value)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BatteryUsage> {
            override fun createFromParcel(parcel: Parcel): BatteryUsage {
                return BatteryUsage(parcel)
            }

            override fun newArray(size: Int): kotlin.Array<BatteryUsage?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            return "BatteryUsage(option=$option, value=$value)"
        }


    }

    /**
     * Uses the same layout as BatteryConfig without taskStatus: a flagged int, a string, then a
     * flagged int. For example, (50, "x", null) writes 1, 50, "x", 0.
     */
    data class RequestedConfig(

        @SerializedName("battery_backup_percentage")
        var batteryBackupPercentage: Int?,

        @SerializedName("usage")
        var usage: String?,

        @SerializedName("very_low_soc")
        var veryLowSoc: Int?

    ):Parcelable {
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt()
        ) {
        }

        /**
         * This must stay in step with the three reads in the constructor above, since the outer
         * reader continues straight into previousBatteryConfig's count afterwards.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val backup = batteryBackupPercentage
            if (backup == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(backup)
            }
            parcel.writeString(usage)
            val lowSoc = veryLowSoc
            if (lowSoc == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(lowSoc)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<RequestedConfig> {
            override fun createFromParcel(parcel: Parcel): RequestedConfig {
                return RequestedConfig(parcel)
            }

            override fun newArray(size: Int): kotlin.Array<RequestedConfig?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            return "RequestedConfig(batteryBackupPercentage=$batteryBackupPercentage, usage=$usage, veryLowSoc=$veryLowSoc)"
        }


    }

    /**
     * Holds one entry of previousBatteryConfig. The outer list writes no per-item flag, but the
     * nullable backup percentage still carries its own flag inside each item.
     */
    data class PreviousBatteryConfig(

        @SerializedName("battery_backup_percentage")
        var batteryBackupPercentage: Int?,

        @SerializedName("usage")
        var usage: String?

    ): Parcelable {
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString()
        ) {
        }

        /**
         * Writes the flagged backup percentage, then usage. A null percentage writes only 0, so an
         * item with (null, "x") takes one int fewer than (40, "x").
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val backup = batteryBackupPercentage
            if (backup == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(backup)
            }
            parcel.writeString(usage)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PreviousBatteryConfig> {
            override fun createFromParcel(parcel: Parcel): PreviousBatteryConfig {
                return PreviousBatteryConfig(parcel)
            }

            override fun newArray(size: Int): kotlin.Array<PreviousBatteryConfig?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            return "PreviousBatteryConfig(batteryBackupPercentage=$batteryBackupPercentage, usage=$usage)"
        }

    }

}
