/*
 * Saves an ObteRen configuration through a DatabaseUtil built by SystemHelpers, then publishes its
 * contacts twice: onto the SiteDataManager singleton and, through postValue, into the repo's
 * obteRenData. Both in-memory copies are updated only after the database write.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import android.content.Context

import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.service.SiteDataManager

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

suspend fun CoroutineScope.createOrUpdateObteRenLocally(
    context: Context,
    obteRen: ObteRenConfigDataResponse,
    isOffline: Boolean,
    repo: PcsDetailRepo
) {
    val systemHelpers = SystemHelpers.createDatabaseUtil(Unit)
    systemHelpers.createOrUpdateObteRen(context, obteRen, isOffline)
    Timber.i("Dry Contact Data saved in database")
    SiteDataManager.getInstance().obteRen = obteRen.contacts
    repo.obteRenData.postValue(obteRen.contacts)
}
