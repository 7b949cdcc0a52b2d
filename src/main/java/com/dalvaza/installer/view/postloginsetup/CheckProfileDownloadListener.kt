/*
 * Completion callback that starts a firmware check-and-upgrade through a new EnvoyFirmwareManager
 * when the profile call succeeds. Failures and the profile value itself are ignored.
 */
package com.dalvaza.installer.view.postloginsetup

import android.content.Context
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareManager
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.utils.listeners.CallCompleteListener

class CheckProfileDownloadListener<T>(private val context: Context) : CallCompleteListener<Profile> {
    override fun onComplete(isSuccess: Boolean, profile: Profile?) {
        if (isSuccess)
                EnvoyFirmwareManager.newInstance(context).checkAndUpgradeFirmware()
            }
}
