/*
 * Gives the Wi-Fi connection screen the repository's wireless response and connection-success
 * LiveData. Both are the repository's own objects, so anything the repository posts is seen by
 * observers directly.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.envoy.EnvoyWirelessResponse
import com.dalvaza.installer.repository.ConnectToWifiRepo
import com.dalvaza.installer.view.base.BaseViewModel

class EnvoyToWifiViewModel(application: Application) :
    BaseViewModel<ConnectToWifiRepo>(application, ConnectToWifiRepo()) {

    val repo = repository
    var wifiResponse: MutableLiveData<EnvoyWirelessResponse> = repo.wifiResponse
    var isConnectionSuccessful: MutableLiveData<Boolean> = repo.isConnectionSuccessful

}
