/*
 * Handles the response to uploading M-Series override parameters to the envoy and passes a success
 * or failure to the caller's listener. On error, it marks the zalleRioStatus step as failed,
 * refreshes the status list, raises a toast error, logs a failed event and reports false. On
 * success, it reads the body as text and treats any text containing "success" as a pass.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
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

class OverrideMSeriesEnvoyParamsCallback(
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Any?>,
) : ApiCallback<Any>() {

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.i("Override M-Series parameters to envoy failed : $code $error")
        // This block is skipped when envoyProvision or zalleRioStatus is null. The fields are set
        // before the status list refresh on the next step.
        repo.envoyProvision?.zalleRioStatus?.apply {
            message = null
            errorCode = ProvisionError.API_FAILED
            errorMessage = context.getString(R.string.upload_failed)
            updated = false
        }

        repo.updateProvisionStatusList(context)

        repo.setError(
            context.getString(R.string.unable_to_upload_grid_profile) ,
            Exception(error.toString()),
            ErrorShow.TOAST,
            ErrorType.ENVOY,
        )

        DalvazaEventManager.getInstance(context)?.logEvent(
            "mseries_override_parameter_sent",
            DalvazaEventParam(
                result = "failed"
            )
        )

        callCompleteListener.onComplete(false, null)
    }

    override fun onSuccess(body: Any?, headers: Headers) {
        // The body is cast to ResponseBody and read to the end, and use closes the reader
        // afterwards.
        val result = (body as ResponseBody?)?.byteStream()?.bufferedReader()?.use {
            it.readText()
        }

        result?.let {
            var status = "failed"
            DalvazaEventManager.getInstance(context)?.let {
                // This is a plain substring check. A body such as {"status":"success"} passes, and
                // text without that word reports false.
                if (result.contains("success")) {
                    status = "success"
                    Timber.i("Successfully uploaded M-Series paramters to envoy : $result")
                    callCompleteListener.onComplete(true, body)
                } else {
                    Timber.i("Override M-Series parameters to envoy error : $result")
                    callCompleteListener.onComplete(false, null)
                }

                it.logEvent(
                    "mseries_override_parameter_sent",
                    DalvazaEventParam(
                        result = status
                    )
                )
            }
        }
    }
}
