/*
 * Maps a profile key string to the string resource that displays it. fromValue matches keys
 * exactly and returns -1 when none match; for example, fromValue("backup_only") gives
 * R.string.full_backup.
 */
package com.dalvaza.installer.view.systems.ixrolia

import androidx.annotation.StringRes
import com.dalvaza.installer.R

enum class BatteryProfileFieldMappingEnum(val key: String, @StringRes val value: Int) {
    SELF_CONSUMPTION("self-consumption", R.string.self_consumption_battery),
    COST_SAVINGS("cost_savings", R.string.saving_mode),
    BACK_UP_ONLY("backup_only", R.string.full_backup);

    companion object {
        fun fromValue(key: String) = values().firstOrNull { it.key == key }?.value ?: -1
    }
}
