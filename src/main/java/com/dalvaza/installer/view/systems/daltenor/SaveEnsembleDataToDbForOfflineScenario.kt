/*
 * Saves ensemble devices against a caller-supplied EnSystem instead of SiteDataManager's site. The
 * resulting online flag goes to saveOfflineScenarioResultOnMain.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.AddDeviceSerialsRepo

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveEnsembleDataToDbForOfflineScenario(
    context: Context,
    enSystem: EnSystem,
    devicesListOffline: ArrayList<EnsembleDevice>,
    repo: AddDeviceSerialsRepo
) {
    val dbUtils = SystemHelpers.createDatabaseUtil()
    // The final argument is false here, whereas saveEnsembleDataToDb passes true. Only the second
    // element of the pair is kept.
    val isOnline = dbUtils.saveEnsembleDevicesToDB(
        context,
        enSystem,
        devicesListOffline,
        false
    ).second
    withContext(Dispatchers.Main) { saveOfflineScenarioResultOnMain(isOnline, repo, context) }
}
