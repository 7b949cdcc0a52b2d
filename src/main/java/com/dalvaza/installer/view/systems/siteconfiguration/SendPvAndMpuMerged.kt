/*
 * Logs the merged PCS settings, then hands them to the optional listener as a success. A null
 * listener means only the log happens.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import timber.log.Timber

fun sendPvAndMpuMerged(
    mpuEnlightenData: PcsSettingData,
    listener: CallCompleteListener<PcsSettingData>?
) {
    Timber.i("PCS Improvements: merged and sending data back $mpuEnlightenData")
    listener?.onComplete(true, mpuEnlightenData)
}
