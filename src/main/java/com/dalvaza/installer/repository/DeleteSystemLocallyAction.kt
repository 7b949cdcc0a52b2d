/*
 * Deletes the stored system with the given id through DatabaseUtil, then sets systemDeleted to
 * true; if no DAO is available, nothing is deleted or set.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DatabaseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SystemStatusRepo.deleteSystemLocally(ctx: Context, systemId: Long) {
    val systemDao = DatabaseHelper.getInstance(ctx)?.systemDao()
    systemDao?.let { dao ->
        dao.fetchSystemById(systemId)?.let { system ->
            DatabaseUtil.deleteAndCleanUpSystem(system, DatabaseHelper.getInstance(ctx))
        }
        // The flag is set on the main thread even when no system matches the id.
        withContext(Dispatchers.Main) {
            systemDeleted.value = true
        }
    }
}
