/*
 * Saves a dry-contact configuration to the local database, in online or offline mode, and then
 * caches its contacts in the SiteDataManager singleton for later reads.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.service.SiteDataManager
import timber.log.Timber

suspend fun createOrUpdateObteRenLocallyTask(
    context: Context,
    obteRen: ObteRenConfigDataResponse,
    offline: Boolean
) {
    val (_, _) = SystemHelpers.createDatabaseUtil().createOrUpdateObteRen(
        context,
        obteRen,
        offline
    )
    // TODO : do something with result, update ui with toast, retry logic etc..
    Timber.i("Dry Contact Data saved in database")
    // Set only after the suspending save returns, so the cache is updated after the database
    // write.
    SiteDataManager.getInstance().obteRen = obteRen.contacts
}
