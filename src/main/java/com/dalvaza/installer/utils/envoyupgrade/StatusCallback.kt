/*
 * Handles replies to the upgrade start request and to each upgrade status poll, turning them into
 * loading titles and errors on EnvoyUpgrade. A 202 status posts another poll 3000 ms later through
 * the upgrade's main-thread handler and keeps the runnable in mRunnable. Every reply first cancels
 * any poll still pending, so only one is ever queued. Other statuses end the loop, either with
 * completion or with an error.
 */
package com.dalvaza.installer.utils.envoyupgrade

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnvoyUpgradeResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.Utility
import okhttp3.Headers
import timber.log.Timber

class StatusCallback(private val upgrade: EnvoyUpgrade, private val context: Context) :
    ApiCallback<EnvoyUpgradeResponse>() {

    companion object {
        // handler for checking envoy upgrade status for every 3 sec
        fun pollUpgradeStatus(
            context: Context,
            upgrade: EnvoyUpgrade
        ) {
            val envoyUpgradeStatusApi =
                EnvoyApiClientHelper.getClient(context)
            // Each poll gets a new StatusCallback from getStatusCallback, so the same handling
            // runs for every reply.
            envoyUpgradeStatusApi?.getUpgradeStatus()?.enqueue(upgrade.getStatusCallback(context))
        }
    }

    override fun onError(errorCode: Int, body: Any?, headers: Headers?) {
        upgrade.removeHandlerCallback()
        Timber.i("Envoy Update status check onError code : $errorCode")
        // Codes of 500 and above, and codes below -1000, take the restart path (for example 503 or
        // -1004). Codes such as 404 take the generic failure path.
        if (errorCode >= 500 || errorCode < -1000) {
            // The title is set to a fixed marker string rather than a localized message, and the
            // saved connection is dropped through disconnectEnvoy.
            upgrade.setLoading("ENVOY_UPGRADE_STATUS_TIMEOUT")
            PreferencesManager.getInstance(context)?.disconnectEnvoy()
            upgrade.setError(
                context.getString(R.string.envoy_upgrade_reboot_msg),
                Exception("Envoy restarting: ${body?.toString()}"),
                ErrorShow.DIALOG, ErrorType.ENVOY
            )
        } else {
            upgrade.setLoading(null)
            upgrade.setError(
                context.getString(R.string.unknown_error_envoy),
                Exception("Envoy File upgrade failed: ${body?.toString()}"),
                ErrorShow.DIALOG, ErrorType.ENVOY
            )
        }
    }

    override fun onSuccess(response: EnvoyUpgradeResponse?, headers: Headers) {
        upgrade.removeHandlerCallback()
        Timber.i("Envoy Update status check onSuccess status code: ${response?.statusCode}")
        Timber.i("Envoy Update status check onSuccess reason code: ${response?.reasonCode}")
        when (response?.statusCode) {
            200 -> {
                // Completion clears the title and shows a toast; no error is set.
                upgrade.setLoading(null)
                Utility.showToast(
                    context,
                    context.getString(R.string.firmware_upgrade_is_complete)
                )
            }
            202 -> {
                // Reason code 2204 reports a restarting message as an error, but the next poll
                // below is still scheduled.
                if (response.reasonCode == 2204) {
                    upgrade.setLoading("ENVOY_RESTARTING")
                    upgrade.setError(
                        context.getString(R.string.restarting_envoy),
                        Exception("Envoy restarting: ${response.toString()}"),
                        ErrorShow.DIALOG, ErrorType.ENVOY
                    )
                } else {
                    upgrade.setLoading(context.getString(R.string.updating_firmware))
                }
                // Kept in mRunnable so the next reply, or removeHandlerCallback, can cancel it.
                upgrade.mRunnable = Runnable {
                    pollUpgradeStatus(
                        context,
                        upgrade
                    )
                }
                upgrade.mRunnable?.let {
                    upgrade.mHandler.postDelayed(
                        it,
                        3000
                    )
                }
            }
            500 -> {
                // The reason code selects the message through getErrorMessageForEnvoyUpdate.
                upgrade.setLoading(null)
                upgrade.setError(
                    upgrade.getErrorMessageForEnvoyUpdate(response.reasonCode, context),
                    Exception(
                        "Status code : ${response.statusCode} Reason code: ${response.reasonCode} " +
                                "Message ${response.messageKey}"
                    ),
                    ErrorShow.DIALOG, ErrorType.ENVOY
                )
            }
            else -> {
                // Any other status, or a null response, reports the generic message.
                upgrade.setLoading(null)
                upgrade.setError(
                    context.getString(R.string.envoy_update_status_error_message_2500),
                    Exception(
                        "Status code : ${response?.statusCode} Reason code: ${response?.reasonCode} " +
                                "Message ${response?.messageKey}"
                    ),
                    ErrorShow.DIALOG, ErrorType.ENVOY
                )
            }
        }
    }
}
