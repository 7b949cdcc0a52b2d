/*
 * Handles the Envoy status response. On success it stores the EnvoyStatus in repo.envoyStatus and
 * copies the last report time, connection type and tariff into the report before notifying the
 * optional listener. On error it records an ENVOY error and reports failure.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.text.TextUtils
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.ConnectionType
import com.dalvaza.installer.model.data.envoy.EnvoyStatus
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import timber.log.Timber

class FetchHomeCallback(
    private val repo: EnvoySummaryRepo,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Any?>?
) : ApiCallback<Any>() {

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.i("Unable to fetch envoy status")
        Timber.i(error.toString())
        repo.setError(
            (context.getString(R.string.unable_to_get_envoy_status)),
            Exception(error.toString()), ErrorShow.NONE, ErrorType.ENVOY
        )
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(body: Any?, headers: Headers) {
        // A null body sets envoyStatus to null and skips the copy block, yet the listener still
        // receives true below.
        val response = body as EnvoyStatus?
        Timber.i("Envoy status fetched successfully")
        repo.envoyStatus.value = response

        repo.envoyStatus.value?.let {envoyStatus ->
            repo.envoyReport?.lastReportDate = envoyStatus.network.lastEnlightenReportTime

            // An empty or null primaryInterface gives NONE; otherwise the type of
            // primaryNetworkInterface is used, which is null when that interface is null.
            repo.envoyReport?.connectionType =
                if (TextUtils.isEmpty(envoyStatus.network.primaryInterface)) ConnectionType.NONE
                else envoyStatus.network.primaryNetworkInterface?.type

            repo.envoyReport?.tariff = envoyStatus.tariff

        }





        callCompleteListener?.onComplete(true, null)
    }
}
