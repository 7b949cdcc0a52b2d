/*
 * Helps the user join an AP mode network and leave it again. checkAndConnectAPMode first asks
 * PermissionUtility to check location permission and GPS. If both are granted, it either joins the
 * network through NetworkConnectionHelper or, when Wi-Fi is off, offers to open Wi-Fi settings.
 * checkAndDisconnectAPMode shows a similar dialog for leaving. In both dialogs the action button
 * goes through launchWifiSettings, which opens the system Wi-Fi panel and calls
 * NetworkConnectionHelper.init if Wi-Fi is on when the user returns. Callers' callbacks fire as
 * soon as the button is tapped, before the settings screen returns.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.dalvaza.installer.R
import timber.log.Timber

object ApModeConnectionHelper {

    /**
     * Registers directly on the activity's result registry rather than through
     * registerForActivityResult, so it can be called from a dialog click after the activity has
     * started. Every call uses the same key, Settings.ACTION_WIFI_SETTINGS.
     */
    internal fun launchWifiSettings(baseActivity: AppCompatActivity, context: Context) {
        Timber.i("launchWifiSettings..")
        baseActivity.activityResultRegistry.register(
            Settings.ACTION_WIFI_SETTINGS,
            ActivityResultContracts.StartActivityForResult()
        ) {
            // The result code is only logged. What decides the follow-up is whether Wi-Fi is on
            // when the user comes back; if it is, the network helper is initialised again.
            Timber.i("StartActivityForResult ..${it.resultCode}")
            if (NetworkConnectionHelper.isWifiOn(context)) {
                NetworkConnectionHelper.init(context)
            }
        }.launch(NetworkConnectionHelper.getWifiPanelIntent())
    }

    fun checkAndConnectAPMode(
        networkId: String?,
        context: Context?,
        baseActivity: AppCompatActivity?,
        onWifiEnableClicked: () -> Unit
    ) {
        // If any argument is null, the call does nothing: no dialog, toast or callback.
        if (context != null && baseActivity != null && networkId != null) {
            Timber.d("check and connect AP Mode..$networkId")
            // The listener answers asynchronously, so everything below runs only after the
            // permission and GPS check reports back.
            PermissionUtility.checkLocationPermissionAndGpsEnabled(
                baseActivity,
                object : PermissionUtility.PermissionAndGpsStatusListener {
                    override fun onPermissionStatusUpdated(
                        isPermissionGranted: Boolean,
                        isGpsEnabled: Boolean,
                        message: String
                    ) {
                        if (isPermissionGranted && isGpsEnabled) {
                            Timber.d("Location/Gps permission is already provided..")
                            if (NetworkConnectionHelper.isWifiOn(context)) {
                                Timber.d("Wifi (in settings) is ON.. connect to AP mode network..")
                                // A false result is treated as a failed join and shows the error
                                // dialog; a true result shows nothing.
                                val isAlreadyConnected = NetworkConnectionHelper
                                    .connectToRequiredNetwork(context, networkId)

                                if (!isAlreadyConnected) {
                                    Timber.i("Show AP Mode Error Dialog..")
                                    DialogUtils.showSelroBexErrorDialog(context)
                                }
                            } else {
                                Timber.d("Wifi (in settings) is off.. show request to turn ON wifi alert..")
                                val title = context.getString(R.string.switch_on_wifi_connect)
                                val desc =
                                    context.getString(R.string.switch_on_your_wifi)
                                // The action is on the negative button and Cancel is on the
                                // positive one, whose listener does nothing. Tapping the action
                                // opens Wi-Fi settings and calls onWifiEnableClicked straight
                                // away.
                                DialogUtils.showDialogWithImage(
                                    context = context,
                                    baseActivity = baseActivity,
                                    title = title,
                                    desc = desc,
                                    drawableRes = R.drawable.ic_wifi,
                                    negativeButtonText = context.getString(
                                        R.string.switch_on_wifi
                                    ),
                                    postiveButtonText = context.getString(R.string.cancel),
                                    onNegetiveButtonClick = { _, _ ->
                                        Timber.i("Enable Wifi button click..")
                                        launchWifiSettings(baseActivity, context)
                                        onWifiEnableClicked()
                                    },
                                    onPositiveButtonListener = { _, _ -> }
                                )
                            }
                        } else {
                            // If permission or GPS is missing, only the listener's message is
                            // shown; Wi-Fi and the network are left as they are.
                            Utility.showToast(context, message)
                        }
                    }
                })
        }
    }

    fun checkAndDisconnectAPMode(
        context: Context?,
        baseActivity: AppCompatActivity?,
        onWifiDisableClicked: () -> Unit
    ) {
        // No permission check happens here. With a non-null context and activity the dialog always
        // shows, and its OK button opens the same Wi-Fi panel used for connecting, then calls
        // onWifiDisableClicked.
        if (context != null && baseActivity != null) {
            Timber.d("checkAndDisconnectAPMode..")
            val title = context.getString(R.string.ap_mode_disconnect_message)
            val desc = context.getString(R.string.switch_off_wifi_connect)
            DialogUtils.showDialogWithImage(
                context = context,
                baseActivity = baseActivity,
                title = title,
                desc = desc,
                drawableRes = R.drawable.ic_wifi,
                negativeButtonText = context.getString(R.string.ok),
                postiveButtonText = context.getString(R.string.cancel),
                onNegetiveButtonClick = { _, _ ->
                    Timber.i("Disable Wifi button click..")
                    launchWifiSettings(baseActivity, context)
                    onWifiDisableClicked()
                },
                onPositiveButtonListener = { _, _ -> }
            )
        }
    }
}
