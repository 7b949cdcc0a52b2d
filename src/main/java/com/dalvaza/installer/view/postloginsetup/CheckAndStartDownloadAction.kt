/*
 * Decides after login whether to start a firmware download automatically. If it does, it hands the
 * download off to the permissions dialog fragment. invoke reads the auto-download flag and
 * connection type from PreferencesManager, checks for a connected Wi-Fi network and online state,
 * and needs an empty file-access permission check result. Only when all of these hold does it
 * fetch the A/B gating features and then run the fragment's profile-and-download step.
 */
package com.dalvaza.installer.view.postloginsetup

import android.content.Context
import android.net.ConnectivityManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkConstants
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.service.AbGatingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class CheckAndStartDownloadAction(
    private val context: Context,
    private val fragment: PermissionsDialogFragment
) {
    /**
     * Returns once the checks finish, and the download work runs later in its own coroutine.
     */
    suspend operator fun invoke() {
        val permissionsCheck = PermissionUtility.checkFileAccessPermissions(context)

        val connectivityPreferenceWifiCellular = PreferencesManager.getInstance(context)?.getAutoDownloadConnectionType() == NetworkConstants.AutoDownloadPref.WIFI_CELLULAR
        val connectivityPreferenceWifiOnly = PreferencesManager.getInstance(context)?.getAutoDownloadConnectionType() == NetworkConstants.AutoDownloadPref.WIFI_ONLY
        // Either stored connection-type value qualifies, but the condition below still requires a connected
        // Wi-Fi network and the device being online.
        val connectivityPreference = connectivityPreferenceWifiCellular || connectivityPreferenceWifiOnly

        // A null service or a missing Wi-Fi NetworkInfo counts as not connected, because comparing
        // null to true gives false.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val isWifiConnected = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected == true

        val validDownloadConditionMet = connectivityPreference && isWifiConnected && NetworkUtility.isDeviceOnLine(context)

        // Example: auto-download is on, the type is WIFI_ONLY, Wi-Fi is connected and the device
        // is online, but the permission check returns a non-empty result, so nothing starts.
        if (PreferencesManager.getInstance(context)?.isFirmwareAutoDownload == true && validDownloadConditionMet && permissionsCheck.isEmpty()) {
            Timber.i("Login: Firmware Download Started...")
            // Both gating callback arguments are ignored. The fragment call runs on Dispatchers.IO
            // in a new CoroutineScope with its own job, so it is not cancelled with the caller.
            AbGatingManager.getOrFetchABGatingFeatures(context) { _, _ ->
                CoroutineScope(Dispatchers.IO).launch {
                    fragment.checkProfileAndDownload(context)
                }
            }
        }
    }
}
