package com.dalvaza.installer.repository

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.view.base.BaseRepo

/**
 * Repository Class responsible for APIs objects
 *
 */
open class ConnectToEnvoyRepo() : BaseRepo() {
    /**
     * Derived from the serial number when an envoy connection succeeds.
     */
    var envoyPassword = MutableLiveData<String>()
    var envoySerialNumber = MutableLiveData<String>()
    /**
     * Last parsed envoy, kept even when it has no serial number.
     */
    var envoyInfo: PhysicalEnvoy? = null

}
