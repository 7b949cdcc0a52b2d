/*
 * Holds a system's optional configuration sections in one Parcelable value that Gson maps by the
 * snake_case keys in SerializedName. Every section defaults to null, so a payload carrying only
 * some keys leaves the others null. The keys are the same strings as the stringRes values of
 * SystemConfigParameters.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so every property type must itself be one the plugin
 * can write to a Parcel.
 */
@Parcelize
data class SystemConfig(
    @SerializedName(value = "battery_arrays_config")
    val batteryArrayConfig: BatteryArrayConfig? = null,
    @SerializedName(value = "battery_settings_config")
    val batterySettingsConfig: BatterySettingsConfig? = null,
    @SerializedName(value = "dry_contacts_config")
    val obteRenConfig: ObteRenConfig? = null,
    @SerializedName(value = "pel_settings_config")
    val pelSettingsConfig: PelSettingsConfig? = null,
    @SerializedName(value = "pcs_settings_config")
    val pcsSettingsConfig: PcsSettingsConfig? = null,
    @SerializedName(value = "site_pel_settings_config")
    val aggregatePELSettingsConfig: AggregatePELSettingsConfig? = null,
    @SerializedName(value = "battery_pcs_settings_config")
    val batteryPcsSettingsConfig: BatteryPcsSettingsConfig? = null,
    @SerializedName(value = "battery_settings")
    val batterySettings: BatterySettings? = null,
    @SerializedName(value = "der_settings_config")
    val derSettingsConfig: DerSettingsConfig? = null,
) : Parcelable
