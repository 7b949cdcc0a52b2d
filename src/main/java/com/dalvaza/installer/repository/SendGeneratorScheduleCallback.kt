package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DalvazaEventManager
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Reports the outcome of sending the generator schedule to the envoy into the repo's generator
 * status, then refreshes the provision status list.
 */
class SendGeneratorScheduleCallback(
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
    private val listener: CallCompleteListener<Any?>?
) : ApiCallback<ResponseBody>() {
    override fun onSuccess(data: ResponseBody?, headers: Headers) {
        // Unchecked cast: a non-null body of another type throws ClassCastException here, before
        // any status is touched.
        data as ResponseBody?
        Timber.i("Generator details sent to envoy")
        repo.envoyProvision?.generatorStatus?.apply {
            errorCode = null
            message = context.getString(com.dalvaza.installer.R.string.updated)
            updated = true
        }

        DalvazaEventManager.getInstance(context)?.logEvent(
            "generator_provisioned",
            DalvazaEventParam(
                actionResult = "schedule updated"
            )
        )
        // Runs after the status fields are set so the refreshed list shows the new state.
        repo.updateProvisionStatusList(context)

        listener?.onComplete(true, null)
    }

    /**
     * Like onSuccess, this path calls the listener, so a caller waiting on the listener hears
     * back on failure as well.
     */
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        repo.setError(
            context.getString(com.dalvaza.installer.R.string.there_was_an_error_while_sending_generator_config_to_envoy),
            Exception(error.toString()),
            showAs = ErrorShow.TOAST,
            errorType = ErrorType.ENVOY
        )
        // Does nothing when envoyProvision or generatorStatus is null; the toast and event still
        // fire.
        repo.envoyProvision?.generatorStatus?.apply {
            errorCode = ProvisionError.API_FAILED
            updated = false
        }

        DalvazaEventManager.getInstance(context)?.logEvent(
            "generator_provisioned",
            DalvazaEventParam(
                actionResult = "failed",
                description = "generator schedule api error"
            )
        )

        repo.updateProvisionStatusList(context)

        listener?.onComplete(false, null)
    }
}
