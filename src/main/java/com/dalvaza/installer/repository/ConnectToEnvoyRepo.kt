package com.dalvaza.installer.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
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

    /**
     * Reads the info of the gateway the phone is on; ConnectToEnvoyCallback derives its serial
     * number and password from it.
     */
    fun connectToEnvoy(context: Context) {
        setLoading(context.getString(R.string.loading))
        EnvoyApiClientHelper.getClient(context)?.getInfo()?.enqueue(ConnectToEnvoyCallback(this, context))
    }
}
