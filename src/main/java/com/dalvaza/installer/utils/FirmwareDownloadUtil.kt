/*
 * Shows the firmware download dialogs and limits how often they may appear. Both show methods
 * build the same non-cancelable dialog from layout_envoy_update_alert and keep it in dialogUpdate
 * so the next call can dismiss it. On Download, each method checks connectivity, records the
 * FIRMWARE_UPDATE_SHOWN timestamp and hands one or more package downloads to a new
 * EnvoyFirmwareManager. Later also records that timestamp, and canShowFirmwareDownloadAlert reads
 * it to allow a prompt only once the run count passes 3 and at least a whole day has elapsed. The
 * shared inProgress flag is cleared on every button outcome except an offline Later-free path, and
 * on any caught exception.
 */
package com.dalvaza.installer.utils

import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.service.EnvoyFirmwareManager
import timber.log.Timber

object FirmwareDownloadUtil {

    /**
     * Holds the last dialog built by either show method, so the next call can dismiss it before
     * building another.
     */
    var dialogUpdate: AlertDialog? = null
    /**
     * Shared with the listener that chooses the prompt. This object only ever sets it to false, on
     * each way a prompt can end.
     */
    var inProgress: Boolean = false

    /**
     * appName is the version text shown in the dialog. An empty value switches to the
     * latest-version message and keeps both buttons. A non-empty value hides Later, so the only
     * choice is to download. firmware selects which downloadFirmware calls the Download button
     * makes.
     */
    fun showEnvoyUpdateAlert(
        context: Context?,
        appName: String,
        firmware: FirmwarePackageUtil.FIRMWARE
    ) {
        try {
            Timber.i("showEnvoyUpdateAlert : Version : $appName Firmware Download Type : $firmware")
            // Dismisses an earlier prompt that is still on screen, so update dialogs never stack.
            if (dialogUpdate != null && dialogUpdate!!.isShowing) {
                dialogUpdate?.dismiss()
            }
            // With a null context, nothing is shown and inProgress is left as it was.
            if (context != null) {
                val builder = AlertDialog.Builder(context)
                val view =
                    LayoutInflater.from(context).inflate(R.layout.layout_envoy_update_alert, null)
                // The Download handler relies on AlertDialog closing itself after a button click,
                // so it only checks the network, shows a toast and starts downloads.
                builder.setView(view)
                    .setPositiveButton(R.string.download_now) { _, _ ->
                        if (!NetworkUtility.isDeviceOnLine(context)) {
                            // When offline, the toast explains the failure and no timestamp is
                            // stored, so canShowFirmwareDownloadAlert still sees the previous
                            // value.
                            val message = context.getString(R.string.connection_error)
                            try {
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                            inProgress = false
                        } else {
                            // Built only once the device is online, so an offline tap starts no
                            // download and leaves the shown timestamp untouched.
                            val envoyFirmwareManager = EnvoyFirmwareManager()
                            val message = context.getString(R.string.downloading)
                            try {
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        // The flag is released and the shown time saved before any download is
                        // requested, so both are already done even if a download call throws.
                        inProgress = false
                        PreferencesManager.getInstance(context)?.storeValue(
                            "FIRMWARE_UPDATE_SHOWN",
                            System.currentTimeMillis()
                        )
                            when (firmware) {
                                // DEFAULT takes the same route as ENVOY, so both values fetch the
                                // "envoy" package.
                                FirmwarePackageUtil.FIRMWARE.ENVOY, FirmwarePackageUtil.FIRMWARE.DEFAULT -> {
                                    envoyFirmwareManager.downloadFirmware(
                                        context,
                                        true,
                                        null,
                                        FirmwarePackageUtil.FIRMWARE.ENVOY,
                                        "envoy"
                                    )
                                }
                                FirmwarePackageUtil.FIRMWARE.ENSEMBLE -> {
                                    envoyFirmwareManager.downloadFirmware(
                                        context,
                                        true,
                                        null,
                                        FirmwarePackageUtil.FIRMWARE.ENSEMBLE,
                                        "ensemble"
                                    )
                                }
                                FirmwarePackageUtil.FIRMWARE.ENSEMBLE_6_1 -> {
                                    envoyFirmwareManager.downloadFirmware(
                                        context,
                                        true,
                                        null,
                                        FirmwarePackageUtil.FIRMWARE.ENSEMBLE_6_1,
                                        "ensemble_6_1"
                                    )
                                }
                                FirmwarePackageUtil.FIRMWARE.ENSEMBLE_7_0 -> {
                                    envoyFirmwareManager.downloadFirmware(
                                        context,
                                        true,
                                        null,
                                        FirmwarePackageUtil.FIRMWARE.ENSEMBLE_7_0,
                                        "ensemble_7_0"
                                    )
                                }
                                // ALL requests four downloads in this order: 7.0, 6.1, the 6.0
                                // ensemble package, then the default package.
                                FirmwarePackageUtil.FIRMWARE.ALL -> {
                                    envoyFirmwareManager.downloadFirmware(
                                        context,
                                        true,
                                        null,
                                        FirmwarePackageUtil.FIRMWARE.ENSEMBLE_7_0,
                                        "ensemble_7_0"
                                    )
                                    envoyFirmwareManager.downloadFirmware(
                                        context,
                                        true,
                                        null,
                                        FirmwarePackageUtil.FIRMWARE.ENSEMBLE_6_1,
                                        "ensemble_6_1"
                                    )
                                    envoyFirmwareManager.downloadFirmware(
                                        context,
                                        true,
                                        null,
                                        FirmwarePackageUtil.FIRMWARE.ENSEMBLE,
                                        "ensemble"
                                    )
                                    envoyFirmwareManager.downloadFirmware(
                                        context,
                                        true,
                                        null,
                                        FirmwarePackageUtil.FIRMWARE.ENVOY,
                                        "envoy"
                                    )
                                }
                                // MASTER fetches the single master package, which the listener
                                // chooses when an override is set.
                                FirmwarePackageUtil.FIRMWARE.MASTER -> {
                                    envoyFirmwareManager.downloadFirmware(
                                        context,
                                        true,
                                        null,
                                        FirmwarePackageUtil.FIRMWARE.MASTER,
                                        "master_package"
                                    )
                                }
                            }
                        }
                    }
                    .setNegativeButton(R.string.later) { dialogInterface, _ ->
                        inProgress = false
                        // mark that update shown
                        PreferencesManager.getInstance(context)?.storeValue(
                            "FIRMWARE_UPDATE_SHOWN",
                            System.currentTimeMillis()
                        )
                        // Later records the time and closes the dialog.
                        // canShowFirmwareDownloadAlert then returns false until at least
                        // 86,400,000 ms have passed.
                        dialogInterface.dismiss()
                    }
                if (view != null) {
                    // For example, appName "7.0.88" shows "V 7.0.88" with the new-version message.
                    // An empty appName, as MASTER and ALL prompts pass, blanks the version line
                    // and uses the latest-version message.
                    if (appName.isNotEmpty()) {
                        view.findViewById<AppCompatTextView>(R.id.tvEnvoyVersion).text =
                            "V $appName"
                        view.findViewById<AppCompatTextView>(R.id.tvEnvoyUpdateMsg).text =
                            context.getString(R.string.envoy_update_new_version)
                    } else {
                        view.findViewById<AppCompatTextView>(R.id.tvEnvoyVersion).text = ""
                        view.findViewById<AppCompatTextView>(R.id.tvEnvoyUpdateMsg).text =
                            context.getString(R.string.envoy_update_latest_version)
                    }
                    // Back presses and outside touches cannot close the dialog, so one of the two
                    // buttons always decides the outcome and clears inProgress.
                    builder.setCancelable(false)
                    dialogUpdate = builder.create()
                    dialogUpdate?.show()
                    // Dialog buttons exist only after show(), which is why Later is hidden and
                    // Download relabeled here rather than on the builder.
                    if (appName.isNotEmpty()) {
                        dialogUpdate?.getButton(AlertDialog.BUTTON_NEGATIVE)
                            ?.visibility = View.GONE
                        dialogUpdate?.getButton(AlertDialog.BUTTON_POSITIVE)?.text =
                            context.getString(R.string.download)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // Any exception while building or showing the dialog drops the prompt and releases
            // inProgress, so a later check can try again.
            inProgress = false
            Timber.e(e.localizedMessage)
        }
    }

    /**
     * Builds the same dialog as showEnvoyUpdateAlert, but only ENVOY and MASTER start a download.
     * The new-version wording and the hidden Later button need both a non-empty appName and a true
     * isUpdateRequest.
     */
    fun showEnvoyUpdateAlertForNonEnsemble(
        context: Context?,
        appName: String,
        firmware: FirmwarePackageUtil.FIRMWARE,
        isUpdateRequest: Boolean
    ) {
        try {
            Timber.i("showEnvoyUpdateAlertForNonEnsemble : Version : $appName Firmware Download Type : $firmware isUpdateRequest :${isUpdateRequest}")
            if (dialogUpdate != null && dialogUpdate!!.isShowing) {
                dialogUpdate?.dismiss()
            }
            if (context != null) {
                val builder = AlertDialog.Builder(context)
                val view =
                    LayoutInflater.from(context).inflate(R.layout.layout_envoy_update_alert, null)
                builder.setView(view)
                    .setPositiveButton(R.string.download_now) { _, _ ->
                        if (!NetworkUtility.isDeviceOnLine(context)) {
                            val message = context.getString(R.string.connection_error)
                            try {
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                            inProgress = false
                        } else {
                            val envoyFirmwareManager = EnvoyFirmwareManager()
                            val message = context.getString(R.string.downloading)
                            try {
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        inProgress = false
                        PreferencesManager.getInstance(context)?.storeValue(
                            "FIRMWARE_UPDATE_SHOWN",
                            System.currentTimeMillis()
                        )
                            // Any other FIRMWARE value still saves the timestamp and clears
                            // inProgress, but requests no download.
                            when (firmware) {
                                FirmwarePackageUtil.FIRMWARE.ENVOY -> {
                                    envoyFirmwareManager.downloadFirmware(
                                        context,
                                        true,
                                        null,
                                        FirmwarePackageUtil.FIRMWARE.ENVOY,
                                        "envoy"
                                    )
                                }
                                FirmwarePackageUtil.FIRMWARE.MASTER -> {
                                    envoyFirmwareManager.downloadFirmware(
                                        context,
                                        true,
                                        null,
                                        FirmwarePackageUtil.FIRMWARE.MASTER,
                                        "master_package"
                                    )
                                }
                                else -> {
                                }
                            }
                        }
                    }
                    .setNegativeButton(R.string.later) { dialogInterface, _ ->
                        inProgress = false
                        // mark that update shown
                        PreferencesManager.getInstance(context)?.storeValue(
                            "FIRMWARE_UPDATE_SHOWN",
                            System.currentTimeMillis()
                        )
                        dialogInterface.dismiss()
                    }
                if (view != null) {
                    // When isUpdateRequest is false, as for a package never fetched before, the
                    // Later button stays even when a version is known.
                    if (appName.isNotEmpty() && isUpdateRequest) {
                        view.findViewById<AppCompatTextView>(R.id.tvEnvoyVersion).text =
                            "V $appName"
                        view.findViewById<AppCompatTextView>(R.id.tvEnvoyUpdateMsg).text =
                            context.getString(R.string.envoy_update_new_version)
                    } else {
                        // Unlike showEnvoyUpdateAlert, the version line keeps its "V " prefix
                        // here, so an empty appName, as in the MASTER case, shows just "V ".
                        view.findViewById<AppCompatTextView>(R.id.tvEnvoyVersion).text =
                            "V $appName"
                        view.findViewById<AppCompatTextView>(R.id.tvEnvoyUpdateMsg).text =
                            context.getString(R.string.envoy_update_latest_version)
                    }
                    builder.setCancelable(false)
                    dialogUpdate = builder.create()
                    dialogUpdate?.show()
                    if (appName.isNotEmpty() && isUpdateRequest) {
                        dialogUpdate?.getButton(AlertDialog.BUTTON_NEGATIVE)
                            ?.visibility = View.GONE
                        dialogUpdate?.getButton(AlertDialog.BUTTON_POSITIVE)?.text =
                            context.getString(R.string.download)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // As in the other method, a failure releases inProgress and is only logged.
            inProgress = false
            Timber.e(e.localizedMessage)
        }
    }

    /**
     * Returns true only when the stored run count exceeds 3 and either the stored timestamp is 0
     * or at least one whole day has passed since it. Every other case returns false, including a
     * missing run count or a missing timestamp.
     */
    fun canShowFirmwareDownloadAlert(context: Context?): Boolean {
        try {
            val appRunCount =
                PreferencesManager.getInstance(context)?.retrieveValue("APP_RUN_COUNT")
            if (appRunCount != null) {
                // A run count that fails conversion throws, and the catch below turns that into
                // false.
                val appRunLong = appRunCount.toLong()
                Timber.i("App run count : %s", appRunLong)
                if (appRunLong > 3) {
                    val firmwareUpdateShownAt =
                        PreferencesManager.getInstance(context)?.retrieveLongValue(
                            "FIRMWARE_UPDATE_SHOWN"
                        )
                    Timber.i("firmwareUpdateShownAt : $firmwareUpdateShownAt")
                    if (firmwareUpdateShownAt != null) {
                        // A stored 0 allows the prompt at once, with no day check.
                        if (firmwareUpdateShownAt == 0L) return true
                    }
                    var differenceInDays: Long? = null
                    val currentTimeStamp = System.currentTimeMillis()
                    if (firmwareUpdateShownAt != null) {
                        differenceInDays = (currentTimeStamp - firmwareUpdateShownAt)
                    }
                    val days: Long?
                    if (differenceInDays != null) {
                        // A day is 86,400,000 ms, and the division truncates. For example, a
                        // prompt shown 30 hours ago gives 108,000,000 / 86,400,000 = 1 and returns
                        // true, while 20 hours ago gives 0 and falls through to false.
                        days = (differenceInDays / (1000 * 60 * 60 * 24))
                        Timber.i("differenceInDays : %s", days)
                        // A timestamp later than the current time gives a negative day count,
                        // which also returns false.
                        if (days > 0) return true
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are only logged and fall through to false, so a failing read suppresses the
            // prompt.
            Timber.e(e.localizedMessage)
        }
        return false
    }
}
