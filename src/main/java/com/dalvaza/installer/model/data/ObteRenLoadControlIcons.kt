/*
 * Catalog of load-control appliance types, each pairing a numeric index, a label string resource,
 * normal and selected drawables, and a stable string key. Companion lookups convert between the
 * key, the localized label and the constant. They scan values() in declaration order, and they
 * differ in what they return when nothing matches: OTHERS, null or 0.
 */
package com.dalvaza.installer.model.data

import android.content.Context

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.dalvaza.installer.R

enum class ObteRenLoadControlIcons(
    val index: Int,
    @StringRes private val stringResId: Int,
    @DrawableRes private val imageResId: Int,
    @DrawableRes private val imageResIdSelected: Int,
    val stringKey: String
) {
    /**
     * Index values run from 0 to 12 in declaration order. The key lookups compare against
     * stringKey, and only getValue uses the label.
     */
    AIR_CONDITIONER(0, R.string.air_conditioner, R.drawable.ic_air_conditioner, R.drawable.ic_air_conditioner_orange, "air_conditioner"),
    ELECTRIC_OVEN(1, R.string.electric_oven, R.drawable.ic_electric_oven, R.drawable.ic_electric_oven_orange, "electric_oven"),
    ELECTRIC_DRYER(2, R.string.electric_dryer, R.drawable.ic_electric_dryer, R.drawable.ic_electric_dryer_orange, "electric_dryer"),
    WASHING_MACHINE(3, R.string.washing_machine, R.drawable.ic_washing_machine, R.drawable.ic_washing_machine_orange, "washing_machine"),
    MEDICAL_DEVICE(4, R.string.medical_device, R.drawable.ic_medical_device, R.drawable.ic_medical_device_orange, "medical_device"),
    VACUUM_CLEANER(5, R.string.vacuum_cleaner, R.drawable.ic_vacuum_cleaner, R.drawable.ic_vacuum_cleaner_orange, "vacuum_cleaner"),
    POOL_PUMP(6, R.string.pool_pump, R.drawable.ic_pool_pump, R.drawable.ic_pool_pump_orange, "pool_pump"),
    WELL_PUMP(7, R.string.well_pump, R.drawable.ic_well_pump, R.drawable.ic_well_pump_orange, "well_pump"),
    DISH_WASHER(8, R.string.dish_washer, R.drawable.ic_dish_washer, R.drawable.ic_dish_washer_orange, "dish_washer"),
    HAIR_DRYER(9, R.string.hair_dryer, R.drawable.ic_hair_dryer, R.drawable.ic_hair_dryer_orange, "hair_dryer"),
    TANKLESS_ELECTRIC_WATER_HEATER(10, R.string.tankless_electric_water_heater, R.drawable.ic_tankless_electric_water_heater,
        R.drawable.ic_tankless_electric_water_heater_orange, "tankless_electric_water_heater"),
    ELECTRIC_VEHICLE(11, R.string.electric_vehicle, R.drawable.ic_electric_vehicle, R.drawable.ic_electric_vehicle_orange, "electric_vehicle"),
    OTHERS(12, R.string.others, R.drawable.ic_others_new, R.drawable.ic_others_orange_new, "others");

    fun getText(context: Context): String = context.getString(stringResId)
    fun getIcon() = imageResId
    fun getIconSelected() = imageResIdSelected

    companion object {
        /**
         * Falls back to OTHERS for a null or unknown key, so the result is never null; for
         * example, fromValue("toaster") returns OTHERS.
         */
        fun fromValue(stringKey: String?): ObteRenLoadControlIcons {
            values().forEach {
                if (stringKey == it.stringKey) return it
            }
            return OTHERS
        }

        /**
         * Reverse lookup from a displayed label to its key, compared against labels in the given
         * Context's current locale. A label from another locale, or any other text, returns null.
         */
        fun getValue(context: Context, stringResId: String): String? {
            values().forEach {
                if (stringResId == it.getText(context)) return it.stringKey
            }
            return null
        }

        /**
         * Uses the same case-sensitive key match as fromValue, but returns null instead of OTHERS,
         * so callers can detect an unknown key.
         */
        fun getObteRenLoadControlIconsFromStringKey(stringResId: String): ObteRenLoadControlIcons? {
            values().forEach {
                if (stringResId == it.stringKey) return it
            }
            return null
        }

        /**
         * Returns 0 when no key matches, so callers must check for 0 before using the result as a
         * drawable.
         */
        fun getSelectedImageFromStringKey(stringResId: String): Int {
            values().forEach {
                if (stringResId == it.stringKey) return it.getIconSelected()
            }
            return 0
        }
    }
}
