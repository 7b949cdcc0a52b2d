package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper

/**
 * Whether [mSystem] still has to be synchronized; false when there is no [dbHelper].
 */
internal suspend fun checkDbStatus(dbHelper: DatabaseHelper?, mSystem: EnSystem): Boolean {
    // A null helper yields false, so callers treat the system as not needing sync.
    return dbHelper?.let { mSystem.shouldBeSynchronized(it) } ?: false
}
