/*
 * Reports the outcome of saving a list of extenders for one system to the server. On success every
 * extender is saved locally, then the updated flag and a success ApiState carrying the same list
 * are published. On failure an error text is chosen and exposed through deviceAddError, and the
 * dialog error through setError is raised only when the request type is CHANGE_ENVOY_EXTENDER. In
 * both paths the change-envoy-extender loading state is reset.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.AddDeviceSerialsRepo

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorSubType
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.LoadingType
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.ApiKeys
import com.dalvaza.installer.utils.ApiState
import okhttp3.Headers
import okhttp3.ResponseBody
import org.json.JSONObject
import timber.log.Timber

internal class AddExtenderCallback(private val context: Context,
                                   private val repo: AddDeviceSerialsRepo,
                                   private val extenderReqType: String,
                                   private val extenders: ArrayList<Extender>,
                                   private val sysId: Long)
    : ApiCallback<ResponseBody>(){
    override fun onError(code: Int, msg: Any?, headers: Headers?) {
        Timber.i("Saving Extender to Enlighten : Failed")

        var errorRegister = context.getString(R.string.unable_to_add_extender)
        // For a null msg this gives the text "null", whereas the later msg?.toString() ?:
        // errorRegister lines fall back to the error text.
        var message = msg.toString()
        // For a 422 the server's JSON message is shown as-is; any other code gets the generic
        // extender error.
        if (code == 422) {
            try {
                val errorResponse =
                    JSONObject(msg.toString())
                // If the 422 JSON has no message key, neither deviceAddError nor setError is
                // touched on this path.
                if (errorResponse.has("message")) {
                    repo.deviceAddError.value = errorResponse.get("message").toString()
                    errorRegister = errorResponse.get("message").toString()
                    if (extenderReqType == "CHANGE_ENVOY_EXTENDER"){
                        message = msg?.toString() ?: errorRegister
                        repo.setError(
                            errorRegister,
                            Exception(message),
                            ErrorShow.DIALOG,
                            ErrorType.ENLIGHTEN,
                            ErrorSubType.EXTENDER_CHANGE_ENVOY
                        )
                    }
                }
            } catch (e: java.lang.Exception) {
                repo.deviceAddError.value = context.getString(R.string.unable_to_add_extender)
                if (extenderReqType == "CHANGE_ENVOY_EXTENDER") {
                    errorRegister = context.getString(R.string.unable_to_add_extender)
                    message = msg?.toString() ?: errorRegister
                    repo.setError(
                        errorRegister,
                        Exception(message),
                        ErrorShow.DIALOG,
                        ErrorType.ENLIGHTEN,
                        ErrorSubType.EXTENDER_CHANGE_ENVOY
                    )
                }
            }
        } else {
            // deviceAddError is set with value, which requires the main thread, while the success
            // state below uses postValue.
            repo.deviceAddError.value = context.getString(R.string.unable_to_add_extender)
            if (extenderReqType == "CHANGE_ENVOY_EXTENDER") {
               val  errorRegister = context.getString(R.string.unable_to_add_extender)
                message = msg?.toString() ?:  errorRegister
                repo.setError(
                    errorRegister,
                    Exception(message),
                    ErrorShow.DIALOG,
                    ErrorType.ENLIGHTEN,
                    ErrorSubType.EXTENDER_CHANGE_ENVOY
                )
            }
        }
        //Reset the change envoy extender loading state
        repo.setCustomLoading(type = LoadingType.CHANGE_ENVOY_EXTENDER)
    }

    override fun onSuccess(body: ResponseBody?, headers: Headers) {
        Timber.i("Saving Extender to Enlighten : Success")
        // Each extender is saved with the same true flag and the same system id.
        extenders.forEach {
            repo.saveExtenderLocally(context, true, it, sysId)
        }

        repo.extenderUpdated.value = true
        //Reset the change envoy extender loading state
        repo.setCustomLoading(type = LoadingType.CHANGE_ENVOY_EXTENDER)
        // The success state carries the list that was sent, not data from the response body, which
        // is ignored.
        repo.changeEnvoyExtenderApiState.postValue(
            ApiState.success<List<Extender>>(extenders, ApiKeys.CHANGE_ENVOY_EXTENDER)
        )

    }
}
