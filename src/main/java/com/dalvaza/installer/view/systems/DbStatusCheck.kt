/*
 * Reports whether the given system should be synchronized against the database, and answers false
 * when no database helper is supplied.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper

suspend fun checkDbStatus(dbHelper: DatabaseHelper?, mSystem: EnSystem): Boolean {
    return dbHelper?.let {
        mSystem.shouldBeSynchronized(it)
    } ?: false
}
