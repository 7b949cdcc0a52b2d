package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.Tariff
import com.dalvaza.installer.model.data.TariffRequest
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DalvazaEventManager
import kotlin.jvm.internal.Ref
import okhttp3.Headers
import timber.log.Timber

/**
 * previousSoc holds a reserved state of charge to put back on the tariff once the envoy accepts
 * it.
 */
class TariffSendCallback(
    private val tariff: Tariff,
    private val previousSoc: Ref.ObjectRef<Float?>,
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
    private val listener: CallCompleteListener<Any?>?
) : ApiCallback<Any>() {
    override fun onSuccess(data: Any?, headers: Headers) {
        // Unchecked cast; the payload is expected to be the tariff request echoed back.
        data as TariffRequest?
        tariff.storageSettings?.reserved_soc = previousSoc.element
        Timber.i("Tariff details sent to envoy")
        repo.envoyProvision?.tariffStatus?.apply {
            errorCode = null
            // A null payload clears the stored tariff in the status rather than keeping the old
            // one.
            this.tariff = data?.tariff
            message = context.getString(com.dalvaza.installer.R.string.updated)
            updated = true
        }

        DalvazaEventManager.getInstance(context)?.logEvent(
            "tariff_updated_to_envoy",
            DalvazaEventParam(
                actionResult = "updated"
            )
        )
        repo.updateProvisionStatusList(context)
        // The listener gets no data; only the boolean carries the result.
        listener?.onComplete(true, null)
    }

    /**
     * Flags the tariff status as failed, toasts the error and logs a failure event before telling
     * the listener.
     */
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        repo.setError(
            context.getString(com.dalvaza.installer.R.string.there_was_an_error_while_sending_rate_to_envoy),
            Exception(error.toString()),
            showAs = ErrorShow.TOAST,
            errorType = ErrorType.ENVOY
        )
        repo.envoyProvision?.tariffStatus?.apply {
            errorCode = ProvisionError.API_FAILED
            updated = false
        }

        DalvazaEventManager.getInstance(context)?.logEvent(
            "tariff_updated_to_envoy",
            DalvazaEventParam(
                actionResult = "failed",
                description = "tariff api error"
            )
        )

        repo.updateProvisionStatusList(context)

        listener?.onComplete(false, null)
    }
}
