package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.TariffRequest
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import timber.log.Timber

internal class TariffVerifyCallback(
    val repo: EnvoyProvisionRepo,
    val context: Context,
    val callCompleteListener: CallCompleteListener<Any?>?
) :
    ApiCallback<Any>() {
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        repo.setError(
            "Unable to get Tariff Info",
            Exception(error.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
        repo.envoyProvision?.tariffStatus?.apply {
            errorCode = ProvisionError.API_FAILED
            updated = false
        }
        repo.updateProvisionStatusList(context)
        callCompleteListener?.onComplete(false, null)
    }

    /**
     * The tariff body read from the Envoy is checked against the expected tariff; a mismatch or a
     * missing tariff is reported through tariffStatus, not as a failed call.
     */
    override fun onSuccess(body: Any?, headers: Headers) {
        val data = body as TariffRequest?
        Timber.i("Tariff details sent to envoy")
        // A body without a tariff counts as no tariff on the Envoy, the same as an absent body.
        if (data?.tariff != null) {
            if (EnvoyProvisionRepo.compareTariff(repo, context, data.tariff!!)) {//No new changes detected
                repo.envoyProvision?.tariffStatus?.apply {
                    errorCode = null
                    tariff = data.tariff
                    updated = true
                    message = context.getString(R.string.updated)
                }
            } else {//new changes detected
                repo.envoyProvision?.tariffStatus?.apply {
                    tariff = data.tariff
                    updated = false
                    message = context.getString(R.string.not_updated)
                }
            }
        } else {
            repo.envoyProvision?.tariffStatus?.apply {
                errorCode = ProvisionError.NO_TARIFF_ON_ENVOY
                updated = false
            }
        }
        repo.updateProvisionStatusList(context)
        callCompleteListener?.onComplete(true, null)
    }
}
