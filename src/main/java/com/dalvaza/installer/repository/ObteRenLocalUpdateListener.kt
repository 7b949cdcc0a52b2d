/*
 * Runs after the contact configuration has been saved, then publishes the saved contacts both to
 * SiteDataManager and to the repo's obteRenData.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.service.SiteDataManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class ObteRenLocalUpdateListener(private val repo: PcsDetailRepo, private val obteRen: ObteRenConfigDataResponse) :
    DatabaseUtil.OnBackgroundTaskComplete {

    override fun onTaskComplete(taskId: Int, result: Any?, success: Boolean) {
        // taskId, result and success are not read, so the contacts are published whether or not
        // the save succeeded. postValue is used because this block runs on an IO dispatcher
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            Timber.i("Dry Contact Data saved in database")
            SiteDataManager.getInstance().obteRen = obteRen.contacts
            repo.obteRenData.postValue(ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem?>(obteRen.contacts))
        }
    }
}
