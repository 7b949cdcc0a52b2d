/*
 * Saves the fragment's current system through DatabaseUtil; when the fragment holds no system,
 * nothing is written.
 */
package com.dalvaza.installer.view.systems.validation

import com.dalvaza.installer.utils.DatabaseUtil

/**
 * Updates system
 */
suspend fun updateSystemAfterWiringCheck(fragment: ValidationFragment) {
    fragment.system?.let {
        DatabaseUtil().updateSystem(fragment.context, listOf(it), false)
    }
}
