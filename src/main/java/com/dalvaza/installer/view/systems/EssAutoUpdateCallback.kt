/*
 * Handles the Envoy's answer after ESS auto update values are posted, updating the repo's
 * auto-update state and notifying the caller. On success it may first start an update of all
 * Ensemble devices. For a disable request it reads the returned flags and either confirms the
 * disable or calls retryEssUpdate. For any other request it records the enabled state and logs an
 * analytics event. The listener hears false on error and true on every success, including one that
 * starts a retry.
 */
package com.dalvaza.installer.view.systems

import android.content.Context

import com.dalvaza.installer.core.data.envoy.EssUpdateResponse
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.toLowCase

import okhttp3.Headers

import timber.log.Timber

class EssAutoUpdateCallback(
    private val callCompleteListener: CallCompleteListener<Any>?,
    val repo: SelroBexBaseRepo,
    private val sendUpdateAllRequest: Boolean,
    private val context: Context,
    private val shouldSendCommissionOnly: Boolean,
    private val isUpdate: String
) : ApiCallback<EssUpdateResponse>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Unable to set ESS auto update values to envoy error : $code $response")
        callCompleteListener?.onComplete(false, null)
        // On error the enabled state is set to false, whatever value was requested.
        repo.essAutoUpdateEnabled.value = false
    }
    override fun onSuccess(response: EssUpdateResponse?, headers: Headers) {
        Utility.asyncLog("ESS auto update value posted to envoy - response : $response")
        Timber.i("sendUpdateAllRequest : $sendUpdateAllRequest")
        if (sendUpdateAllRequest) {
            repo.updateAllEnsembleDevices(context, shouldSendCommissionOnly)
        }
        response?.let {
            // Confirming a disable depends on autoUpdateDisable8Hrs first. Only when that field is
            // null does autoUpdateEnable decide.
            if(isUpdate=="false") {
                if (it.autoUpdateDisable8Hrs?.toLowCase() == "true") {
                    repo.essUpdateDisableSuccessAction(context)
                } else if(it.autoUpdateDisable8Hrs==null){
                    Timber.i("Ess auto update autoUpdateDisable8Hrs value is not available.. check autoUpdateEnable : ${it.autoUpdateEnable}")
                    // Example: autoUpdateEnable "false" confirms the disable, while "true", null
                    // or any other text triggers a retry.
                    when(it.autoUpdateEnable) {
                        "true" -> {
                            repo.retryEssUpdate(context, isUpdate)
                        }
                        "false" -> {
                            repo.essUpdateDisableSuccessAction(context)
                        }
                       else -> {
                            repo.retryEssUpdate(context, isUpdate)
                       }
                    }
                } else {
                    // A non-null autoUpdateDisable8Hrs that is not "true" after toLowCase, such as
                    // "false", is treated as a failed disable and retried.
                    Timber.i("autoUpdateDisable8Hrs is false..")
                    repo.retryEssUpdate(context, isUpdate)
                }
            } else {
                // An isUpdate other than "true" or "false" also lands here and stores false. The
                // event's serialNumber parameter carries the enabled state as text.
                repo.essAutoUpdateEnabled.value = isUpdate == "true"
                DalvazaEventManager.getInstance(context)?.logEvent(
                    "Enable_Encharge_Auto_Update",
                    DalvazaEventParam(serialNumber = repo.essAutoUpdateEnabled.value?.toString())
                )
            }
        }
        // This is also reached when response is null, so callers see success with no body.
        callCompleteListener?.onComplete(true, response)
    }

}
