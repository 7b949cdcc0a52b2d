/*
 * Reports a failed PV and MPU send to the optional listener, with no data.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.utils.listeners.CallCompleteListener

fun sendPvAndMpuFailed(listener: CallCompleteListener<PcsSettingData>?) {
    listener?.onComplete(false, null)
}
