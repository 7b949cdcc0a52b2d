/*
 * Stores a fetched config response in the local database, then shares its contacts with the
 * SiteDataManager singleton and with the repo's deviceUpdated observers.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.Context
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.service.SiteDataManager
import timber.log.Timber

class ObteRenLocalSaver(
    private val context: Context,
    private val obteRen: ObteRenConfigDataResponse,
    private val offline: Boolean,
    private val repo: ObteRenRepo
) {

    suspend fun save() {
        val databaseHelper = SystemHelpers.createDatabaseUtil(Unit)
        databaseHelper.createOrUpdateObteRen(context, obteRen, offline)
        Timber.i("Dry Contact Data saved in database")
        // The contacts are handed out only after the database write call returns, first to the
        // singleton and then to observers.
        SiteDataManager.getInstance().obteRen = obteRen.contacts
        repo.deviceUpdated.postValue(obteRen.contacts)
    }
}
