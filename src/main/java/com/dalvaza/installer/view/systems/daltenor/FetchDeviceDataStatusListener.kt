/*
 * Reacts to a status callback from the base repo. Only a false status does any work: it sets
 * loading unless forced API calls are already running, then starts the compliance check for the
 * current site.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.SelroBexBaseRepo

class FetchDeviceDataStatusListener(
    private val repo: DeviceAndArrayRepo,
    private val context: Context
) : SelroBexBaseRepo.StatusListener {
    override fun onComplete(status: Boolean) {
        if (!status) {
            if (!repo.isForceRequestApiCallsInProgress) {
                repo.setLoading()
            }
            repo.checkIQAndIGCompliance(context, SiteDataManager.getInstance().site)
        }
    }
}
