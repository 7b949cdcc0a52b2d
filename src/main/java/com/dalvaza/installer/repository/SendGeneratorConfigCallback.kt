/*
 * Handles the response to sending the generator configuration to the envoy. Success clears the
 * error code, sets the status text to updated and sets updated to true. Failure shows a toast,
 * marks the status API_FAILED with updated false, and calls the optional listener with false. Both
 * paths log a generator_provisioned event and then refresh the provision status list.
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
 * Callback of sending the generator configuration to the envoy.
 *
 * Updates the generator status, logs the result and refreshes the provision status list.
 *
 * @param repo: Repository
 */
class SendGeneratorConfigCallback(private val repo: EnvoyProvisionRepo,
                                  private val context: Context,
                                  private val listener: CallCompleteListener<Any?>?
) : ApiCallback<ResponseBody>() {
    override fun onSuccess(data: ResponseBody?, headers: Headers) {
        val responseBody = data as ResponseBody?
        Timber.i("Generator details sent to envoy")
        // Only an existing status is edited: if envoyProvision or its generatorStatus is null, the
        // fields stay unset, but the event and the refresh still happen.
        repo.envoyProvision?.let {
            it.generatorStatus?.let { generatorStatus ->
                generatorStatus.errorCode = null
                generatorStatus.message = context.getString(R.string.updated)
                generatorStatus.updated = true
            }
        }
        val mManager = DalvazaEventManager.getInstance(context)
        if (mManager != null) {

            // The action_status config updated tells this success apart from the mode success,
            // which logs under the same event name.
            mManager.logEvent(
                "generator_provisioned",
                DalvazaEventParam(
                    action_status = "config updated"
                )
            )
        }
        repo.updateProvisionStatusList(context)
    }

    override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
        repo.setError(context.getString(R.string.there_was_an_error_while_sending_generator_config_to_envoy), Exception(errorBody.toString()), ErrorShow.TOAST, ErrorType.ENVOY)
        repo.envoyProvision?.let {
            it.generatorStatus?.let { generatorStatus ->
                generatorStatus.errorCode = ProvisionError.API_FAILED
                generatorStatus.updated = false
            }
        }
        val mManager = DalvazaEventManager.getInstance(context)
        if (mManager != null) {

            mManager.logEvent(
                "generator_provisioned",
                DalvazaEventParam(
                    action_status = "failed",
                    exception = "generator config api error"

                )
            )
        }
        // The list is refreshed before the listener is told, so the listener sees the failed
        // status.
        repo.updateProvisionStatusList(context)
        listener?.onComplete(false, null)
    }

}
