/*
 * Adds an update-result flag to the meter repository and wraps the connection and update calls
 * with its own completion handling. After each completed meter update, the generator meter flag is
 * written as off.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.view.systems.SelroBexBaseRepo.StatusListener

class MeterDetailsRepo : MeterConfigBaseRepo() {
    val isMeterUpdated = MutableLiveData<Boolean>()

    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        showProgress: Boolean,
        isRefreshRequest: Boolean,
        listener: StatusListener?) {
        // The caller's listener is not passed on. On completion, only setLoading() runs.
        super.connectToEnvoy(context, ip, serialNumber, showProgress, isRefreshRequest, object : StatusListener {
            override fun onComplete(isSuccessful: Boolean) {
                setLoading()
            }
        })
    }

    /**
     * Overloads the base updateMeter rather than overriding it. If the base finds no Envoy it
     * never calls back, so isMeterUpdated keeps its old value.
     */
    fun updateMeter(context: Context, meterRequest: MeterResponse) {
        setLoading(context.getString(R.string.loading))
        super.updateMeter(context, meterRequest, object : StatusListener {
            override fun onComplete(isSuccessful: Boolean) {
                setLoading()
                isMeterUpdated.value = isSuccessful
                // Runs after every completed update, successful or not, and saves false as the
                // site's generator meter flag.
                updateGeneratorMeterStatus(context,false)
            }
        })

    }
}
