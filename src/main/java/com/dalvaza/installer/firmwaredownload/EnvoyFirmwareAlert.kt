/*
 * Decides when to offer an Envoy firmware download and shows that offer as a dialog.
 * checkEnvoySWUpdateAvailable first checks the stored app run count and the time the prompt was
 * last answered. It then asks EnvoyFirmwareManager.upgradeFirmware(false) for the version list,
 * and its callback opens either a download-all dialog or a dialog for one version that
 * isNewVersion accepts. The inProgress flag blocks overlapping checks until the user answers the
 * dialog or the check ends early. Each answer stores the current time under FIRMWARE_UPDATE_SHOWN,
 * and canShowFirmwareDownloadAlert reads that time back on later checks.
 */
package com.dalvaza.installer.firmwaredownload

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseActivity
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * Holding the activity weakly means a check does nothing once the activity has been
 * garbage-collected.
 */
class EnvoyFirmwareAlert(private val activity: WeakReference<BaseActivity>) {

    private var dialogUpdate: AlertDialog? = null
    /**
     * Set when a check starts; cleared when gating fails, the request fails, everything is up to
     * date, an exception is caught, or saveDateTime runs after either button.
     */
    private var inProgress = false

    /*check Envoy SW Update available*/
    fun checkEnvoySWUpdateAvailable() {
        val context = activity.get()
        context?.apply {
            try {
                // Clearing the flag here lets a later call try again.
                if (!canShowFirmwareDownloadAlert(context)) {
                    inProgress = false
                    return
                }
                Timber.i("Check Envoy SW Update Available..Already inProgress : %s", inProgress)
                // A call made while an earlier check is still pending only logs and returns.
                if (!inProgress) {
                    inProgress = true
                    val envoyFirmwareManager = EnvoyFirmwareManager.newInstance(this)
                    /*callback on completion of checked Envoy SW Update*/
                    envoyFirmwareManager.upgradeFirmware(false) { isSuccess, firmwareVersions ->
                        if (isSuccess && firmwareVersions != null) {
                            // In this case the dialog gets no single version, so confirming it
                            // downloads every entry in the list.
                            if (firmwareVersions.isAllNotUpToDate(context)) {
                                showEnvoyUpdateAlert(context, null, firmwareVersions, true)
                            } else {
                                if (firmwareVersions.isSoftwareUpToDate(context)) {
                                    inProgress = false
                                    return@upgradeFirmware
                                }
                                // Scans from the last index down and stops at the first match. For
                                // example, with three entries where indices 1 and 2 are new, the
                                // dialog shows index 2.
                                for (i in firmwareVersions.firmwareVersionList.size - 1 downTo 0) {
                                    val envoyFirmwareVersion = firmwareVersions.firmwareVersionList[i]
                                    if (envoyFirmwareVersion.isNewVersion(context)) {
                                        showEnvoyUpdateAlert(context, envoyFirmwareVersion, firmwareVersions)
                                        break
                                    }
                                }
                            }
                        } else {
                            inProgress = false
                        }
                    }

                }
            } catch (e: Exception) {
                inProgress = false
                Timber.i(e.localizedMessage)
            }
        }
    }

    /*Check if we should show software update alert*/
    private fun canShowFirmwareDownloadAlert(context: Context): Boolean {
        try {
            // A missing value or a null manager gives false. A non-numeric value makes toLong
            // throw, and the catch below turns that into false.
            return PreferencesManager.getInstance(context)?.retrieveValue("APP_RUN_COUNT")?.let { appRunCountValue ->
                val appRunCount = appRunCountValue.toLong()
                Timber.i("App run count : %s",appRunCount)
                //Show firmware update alert after 4 times opening app
                if (appRunCount > 3) {
                    val firmwareUpdateShownAt = PreferencesManager.getInstance(context)?.retrieveLongValue("FIRMWARE_UPDATE_SHOWN")
                    Timber.i("firmwareUpdateShownAt : %s",firmwareUpdateShownAt)
                    // A stored 0 counts as never shown, so the dialog may appear at once.
                    if (firmwareUpdateShownAt != null && firmwareUpdateShownAt == 0L) {
                        return true
                    }
                    val currentTime = System.currentTimeMillis()
                    // If retrieveLongValue returns null, diff stays null and the method falls
                    // through to false.
                    val diff = firmwareUpdateShownAt?.let { currentTime - it }
                    if (diff != null) {
                        // This is integer division by 86,400,000 ms. After 23 hours the result is
                        // 0, so the method returns false; after 25 hours it is 1, so it returns
                        // true.
                        val differenceInDays = diff / (1000 * 60 * 60 * 24)
                        Timber.i("differenceInDays : %s",differenceInDays)
                        //Show firmware update alert again once at least a day has passed
                        if (differenceInDays > 0) {
                            return true
                        }
                    }
                }
                return false
            } ?: run {
                return false
            }
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
        return false
    }

    /**
     * Both buttons call this. It frees the flag for the next check and restarts the one-day wait.
     */
    private fun saveDateTime(context: Context) {
        inProgress = false
        PreferencesManager.getInstance(context)?.storeValue("FIRMWARE_UPDATE_SHOWN", System.currentTimeMillis())
    }

    /*Show Envoy Software Update alert*/
    private fun showEnvoyUpdateAlert(
        context: BaseActivity,
        envoyFirmwareVersion: EnvoyFirmwareVersion? = null,
        firmwareVersion: FirmwareVersions,
        downloadAll: Boolean = false
    ) {
        if (context.isFinishing) {
            return
        } else {
            if (downloadAll) {
                Timber.i("Downloading all firmwares")
            } else {
                Timber.i("Showing envoy update alert for version : %s",envoyFirmwareVersion?.versionName)
            }
            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            // Dismissing an earlier dialog first keeps only one update dialog on screen.
            dialogUpdate?.apply { if (isShowing) dismiss() }
            val dialogView: View? = LayoutInflater.from(context).inflate(R.layout.layout_envoy_update_alert, null)

            builder.setView(dialogView)
                .setPositiveButton(R.string.download_now) { _, _ ->
                    if (!NetworkUtility.isDeviceOnLine(context)) {
                        Utility.showToast(context, context.getString(R.string.connection_error), Toast.LENGTH_LONG)
                    } else {
                        Utility.showToast(context, context.getString(R.string.downloading), Toast.LENGTH_LONG)
                        saveDateTime(context)
                        // Every listed version is downloaded, each through a fresh manager
                        // instance.
                        if (downloadAll) {
                            firmwareVersion.firmwareVersionList.forEach {
                                EnvoyFirmwareManager.newInstance(context).downloadFirmwareRelatedFiles(it)
                            }
                        } else if (!downloadAll && envoyFirmwareVersion != null) {
                            EnvoyFirmwareManager.newInstance(context).downloadFirmwareRelatedFiles(envoyFirmwareVersion)
                        }
                    }
                }
                .setNegativeButton(R.string.later) { dialog, _ ->
                    saveDateTime(context)
                    dialog.dismiss()
                }
            dialogView?.apply {
                // The dialog cannot be cancelled, so Back or an outside touch will not close it;
                // only a button closes it, and each button's handler calls saveDateTime except the
                // positive one when offline.
                builder.setCancelable(false)
                dialogUpdate = builder.create()
                // The dialog is shown before the lookups below because AlertDialog creates its
                // buttons only once shown.
                dialogUpdate?.show()
                // A version name means single-version mode: the Later button is hidden and the
                // positive button is relabelled. Without a name (download-all), the version text
                // is blank and both buttons stay visible.
                envoyFirmwareVersion?.versionName?.apply {
                    findViewById<AppCompatTextView>(R.id.tvEnvoyVersion).text = "V $this"
                    findViewById<AppCompatTextView>(R.id.tvEnvoyUpdateMsg).text = context.getString(R.string.envoy_update_new_version)
                    val negativeButton = dialogUpdate?.getButton(DialogInterface.BUTTON_NEGATIVE)
                    negativeButton?.visibility = View.GONE
                    val positiveButton = dialogUpdate?.getButton(DialogInterface.BUTTON_POSITIVE)
                    positiveButton?.text = context.getString(R.string.download)
                } ?: run {
                    findViewById<AppCompatTextView>(R.id.tvEnvoyVersion).text = ""
                    findViewById<AppCompatTextView>(R.id.tvEnvoyUpdateMsg).text = context.getString(R.string.envoy_update_latest_version)
                }
            }
        }
    }

}
