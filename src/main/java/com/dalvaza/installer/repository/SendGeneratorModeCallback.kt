/*
 * Handles the response to sending the generator mode to the envoy. Each outcome updates the
 * generator status, logs a generator_provisioned event, refreshes the provision status list, and
 * only then calls the optional listener. After success the listener gets true with updated set;
 * after failure it gets false with errorCode API_FAILED.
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

/**
 * Callback of sending the generator mode to the envoy.
 *
 * Updates the generator status, logs the result, refreshes the provision status list
 * and reports the outcome to the listener.
 *
 * @param repo: Repository
 */
class SendGeneratorModeCallback(private val repo: EnvoyProvisionRepo,
                                private val context: Context,
                                private val listener: CallCompleteListener<Any?>?
) : ApiCallback<ResponseBody>() {
    override fun onSuccess(data: ResponseBody?, headers: Headers) {
        val responseBody = data as ResponseBody?
        Timber.i("Generator details sent to envoy")
        // errorCode is cleared so an API_FAILED left by an earlier attempt no longer shows. A null
        // envoyProvision or generatorStatus skips these edits, while the event, refresh and
        // listener call still happen.
        repo.envoyProvision?.let {
            it.generatorStatus?.let { generatorStatus ->
                generatorStatus.errorCode = null
                generatorStatus.message = context.getString(R.string.updated)
                generatorStatus.updated = true
            }
        }
        val mManager = DalvazaEventManager.getInstance(context)
        if (mManager != null) {

            mManager.logEvent(
                "generator_provisioned",
                DalvazaEventParam(
                    action_status = "mode updated"
                )
            )
        }
        repo.updateProvisionStatusList(context)

        // The listener is called after the refresh so it sees the updated status. data is always
        // null, so only the boolean carries the result.
        listener?.onComplete(true, null)
    }

    override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
        // The toast text names the mode request, so it can be told apart from the config and
        // profile errors.
        repo.setError(context.getString(R.string.there_was_an_error_while_sending_generator_mode_to_envoy), Exception(errorBody.toString()), ErrorShow.TOAST, ErrorType.ENVOY)

        repo.envoyProvision?.let {
            it.generatorStatus?.let { generatorStatus ->
                generatorStatus.errorCode = ProvisionError.API_FAILED
                generatorStatus.updated = false
            }
        }

        val mManager = DalvazaEventManager.getInstance(context)
        if (mManager != null) {

            // The exception text generator mode api error separates this failure from the config
            // failure, which logs under the same event name.
            mManager.logEvent(
                "generator_provisioned",
                DalvazaEventParam(
                    action_status = "failed",
                    exception = "generator mode api error"

                )
            )
        }
        repo.updateProvisionStatusList(context)
        listener?.onComplete(false, null)
    }

}
