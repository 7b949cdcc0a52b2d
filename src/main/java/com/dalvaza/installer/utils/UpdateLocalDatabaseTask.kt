package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper

/** Replaces the stored copy of the site with the one given (see [DatabaseUtil.updateLocalDatabase]). */
class DatabaseUpdateTask(
    private val databaseHelper: DatabaseHelper?,
    private val site: EnSystem?,
    private val context: Context?,
) : Runnable {
    override fun run() {
        DatabaseUtil.updateLocalDatabase(context, site, databaseHelper)
    }
}

/** The same task under the names other screens use. */
typealias DatabaseUpdateLocalDatabase = DatabaseUpdateTask

typealias UpdateLocalDatabaseRunnable = DatabaseUpdateTask
