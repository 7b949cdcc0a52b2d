/*
 * Clears the loading indicator on the outer callback's repo when a status call completes, unless
 * loading is to stay shown.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

class DeviceDataStatusListener(private val outer: FetchDeviceDataCallback) :
    SelroBexBaseRepo.StatusListener {

    override fun onComplete(isLoadingShow: Boolean) {
        if (!isLoadingShow){
            outer.repo.setLoading()
        }
    }

}
