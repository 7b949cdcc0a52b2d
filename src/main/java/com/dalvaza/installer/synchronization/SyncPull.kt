/*
 * Runs one background sync pass that may download grid profiles and firmware, based on stored
 * preferences, connectivity and the current day. run reads the auto-download connection type and
 * checks whether Wi-Fi is connected through ConnectivityManager. It then starts the grid-profile
 * download when the device is online and the profile frequency matches today. After that, it
 * checks firmware when auto-download is on, Wi-Fi is connected and the software frequency matches.
 * shouldRun turns a stored frequency into a yes or no for today.
 */
package com.dalvaza.installer.synchronization

import android.content.Context
import android.net.ConnectivityManager
import androidx.annotation.WorkerThread
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkConstants
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.GridProfilesDownloader
import java.util.Calendar
import timber.log.Timber

class SyncPull {
    companion object {
        /**
         * WEEKLY runs only when the device calendar says Monday in the default time zone, DAILY
         * always runs, and null or any other value never runs; so a weekly setting on a Tuesday
         * yields false.
         */
        private fun shouldRun(frequency: DailySyncBaseJob.Frequency?): Boolean {
            return if (frequency == DailySyncBaseJob.Frequency.WEEKLY) {
                val day = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
                day == Calendar.MONDAY
            } else if (frequency == DailySyncBaseJob.Frequency.DAILY) {
                true
            } else {
                false
            }
        }

        @WorkerThread
        fun run(context: Context) {
            Timber.i("SYNC-JOB: Initiating")
            // Connection type 202 allows any network, 201 restricts downloads to Wi-Fi.
            val autoDownloadOverCellular = PreferencesManager.getInstance(context)
                ?.getAutoDownloadConnectionType() == NetworkConstants.AutoDownloadPref.WIFI_CELLULAR
            val autoDownloadOverWifi = PreferencesManager.getInstance(context)
                ?.getAutoDownloadConnectionType() == NetworkConstants.AutoDownloadPref.WIFI_ONLY
            Timber.i("SYNC-JOB: State Auto download Over Cellular : $autoDownloadOverCellular")
            val connMgr =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val wifi = connMgr?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            // Wi-Fi counts only when its NetworkInfo exists and reports connected; a null
            // ConnectivityManager leaves this false.
            val isNwAvailable =
                wifi != null && wifi.isConnected

            val canDownload =
                autoDownloadOverCellular && NetworkUtility.isDeviceOnLine(context) ||
                        !autoDownloadOverCellular && (NetworkUtility.isDeviceOnLine(context) && isNwAvailable)
            Timber.i("SYNC-JOB: State Wifi Connected : " + wifi?.isConnected)

            val frequency = PreferencesManager.getInstance(context)?.getProfilesDownloadFrequency()
            Timber.i("SYNC-JOB: Download Frequency : $frequency.")
            Timber.i("SYNC-JOB: DOWNLOAD grid Profile : canDownload $canDownload && shouldRun(frequency) ${shouldRun(frequency)}")
            // Grid profiles need only an online device and a matching frequency, whatever the
            // connection-type preference is.
            if (NetworkUtility.isDeviceOnLine(context) && shouldRun(frequency)) {
                Timber.i("SYNC-JOB: Grid Profile Download Started...")
                Timber.i("Grid Profile Download Started...from SyncPull")
                GridProfilesDownloader.download(context, false, false, null, null)
            }
            val isFirmwareAutoDownload =
                PreferencesManager.getInstance(context)?.isFirmwareAutoDownload ?: false
            val softwareDownloadfrequency =
                PreferencesManager.getInstance(context)?.getEnvoySoftwareDownloadFrequency()
            // Firmware always needs Wi-Fi, even when cellular downloads are allowed: either
            // preference value passes, but isNwAvailable must also hold, so with cellular allowed
            // and only mobile data connected this is false.
            val canDownloadOnWifi =
                (autoDownloadOverWifi || autoDownloadOverCellular) && NetworkUtility.isDeviceOnLine(
                    context
                ) && isNwAvailable
            Timber.i("SYNC-JOB: DOWNLOAD Firmware : firmwareAuto $isFirmwareAutoDownload && canDownload $canDownloadOnWifi && shouldRun(frequency) ${shouldRun(softwareDownloadfrequency)}")

            // This check runs whether or not the grid-profile step ran, and it uses the software
            // frequency rather than the profile one.
            if (isFirmwareAutoDownload && canDownloadOnWifi && shouldRun(softwareDownloadfrequency)) {
                Timber.i("SYNC-JOB: Firmware Download Started...")
                EnvoyFirmwareManager.newInstance(context).checkAndUpgradeFirmware()
            }
        }
    }
}
