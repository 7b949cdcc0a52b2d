/*
 * Handles each reply to the base-upgrade start request and to each base-status request made by
 * EnvoyUpgrade. A 200 status moves on to initUpgrade. A 202 status schedules another base-status
 * request 3000 ms later on the main thread. Any other status, or a failed call, reports an error
 * and clears the loading title.
 */
package com.dalvaza.installer.utils.envoyupgrade

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnvoyUpgradeResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers

class BaseStatusCallback(private val upgrade: EnvoyUpgrade, private val context: Context) :
    ApiCallback<EnvoyUpgradeResponse>() {

    companion object {
        // handler for checking envoy upgrade status for every 3 sec
        fun pollBaseUpgradeStatus(context: Context, upgrade: EnvoyUpgrade) {
            // Each poll gets a fresh BaseStatusCallback from EnvoyUpgrade, so this loop repeats
            // until a reply other than 202 arrives.
            upgrade.getBaseUpgradeStatus(context)
        }
    }

    override fun onError(errorCode: Int, body: Any?, headers: Headers?) {
        upgrade.setError(
            context.getString(R.string.unknown_error_envoy),
            Exception("Base File upgrade failed: ${body?.toString()}"),
            ErrorShow.DIALOG, ErrorType.ENVOY
        )
        // The listener is notified twice: first with the error and the old title, then again with
        // no title.
        upgrade.setLoading(null)
    }

    override fun onSuccess(response: EnvoyUpgradeResponse?, headers: Headers) {
        // A null response fails both status checks and ends in the error branch.
        if (response?.statusCode == 200) {
            upgrade.initUpgrade(context)
        } else if (response?.statusCode == 202) {
            val mHandler = Handler(Looper.getMainLooper())
            mHandler.postDelayed(Runnable {
                pollBaseUpgradeStatus(
                    context,
                    upgrade
                )
            }, 3000)
        } else {
            upgrade.setLoading(null)
            upgrade.setError(
                context.getString(R.string.unable_to_upgrade_envoy),
                Exception(
                    "Status code : ${response?.statusCode} Reason code: ${response?.reasonCode} " +
                            "Message ${response?.messageKey}"
                ),
                ErrorShow.DIALOG, ErrorType.ENVOY
            )
        }
    }

}
