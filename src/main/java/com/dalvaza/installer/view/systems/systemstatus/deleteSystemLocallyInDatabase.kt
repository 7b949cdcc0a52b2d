package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DatabaseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Deletes the system and cleans up its data in the local database,
 * then notifies the UI on the main thread.
 */
internal suspend fun deleteSystemLocallyInDatabase(
    context: Context,
    systemId: Long,
    repo: SystemStatusRepo,
) {
    val enSystemDao = DatabaseHelper.getInstance(context).systemDao()
    val system = enSystemDao.fetchSystemById(systemId)

    // When no system is stored under this id, nothing is deleted, but the UI is still told the
    // system was deleted.
    if (system != null) {
        DatabaseUtil.deleteAndCleanUpSystem(system, DatabaseHelper.getInstance(context))
    }

    // The flag's setValue is called on the main thread, so the posting is switched there after the
    // database work.
    withContext(Dispatchers.Main) {
        repo.systemDeleted.setValue(true)
    }
}
