/*
 * Handles the Envoy's generator schedule response during provisioning, then chains a second
 * request for the generator mode before reporting completion. Results go into the repo's
 * generatorStatus, and on every callback path the provision status list is refreshed before the
 * listener is notified. The status counts as updated only when both the schedule and the mode
 * match the repo's comparison, and scheduleMatched carries the first result into the nested
 * callback. The listener gets false when either request errors and true once the mode request
 * succeeds, whether or not the values matched.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GenScheduleRequest
import com.dalvaza.installer.model.data.GeneratorsStatusForToggleSwitch
import com.dalvaza.installer.model.data.envoy.EnvoyProvision
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers
import okhttp3.ResponseBody

class GeneratorScheduleCallback(
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
    private val listener: CallCompleteListener<ResponseBody>?
) : ApiCallback<GenScheduleRequest>() {

    /**
     * A failed schedule request ends the chain here, so the mode request is never made.
     */
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        repo.setError(
            "Unable to get Generator Schedule Info",
            Exception(response.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
        repo.envoyProvision?.generatorStatus?.apply {
            errorCode = ProvisionError.API_FAILED
            updated = false
        }
        repo.updateProvisionStatusList(context)
        listener?.onComplete(false, null)
    }

    override fun onSuccess(response: GenScheduleRequest?, headers: Headers) {
        // The nested mode callback captures this local, because the mode result alone cannot set
        // updated to true.
        var scheduleMatched = false
        response?.let {
            if (repo.compareGeneratorSchedule(it)) {
                scheduleMatched = true
                repo.envoyProvision?.generatorStatus?.apply {
                    errorCode = null
                    generatorSchedule = it
                    message = context.getString(R.string.updated)
                    updated = true
                }
            } else {
                // On a mismatch the existing errorCode is left unchanged, so an earlier API_FAILED
                // stays in place.
                repo.envoyProvision?.generatorStatus?.apply {
                    generatorSchedule = it
                    message = context.getString(R.string.not_updated)
                    updated = false
                }
            }
        }
        // Follow up with the generator mode before reporting completion
        EnvoyApiClientHelper.getClient(context)?.getGeneratorStatusForToggleSwitch()?.enqueue(object : ApiCallback<GeneratorsStatusForToggleSwitch>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                repo.setError(
                    "Unable to get Generator Mode Info",
                    Exception(response.toString()),
                    ErrorShow.NONE,
                    ErrorType.ENVOY
                )
                repo.envoyProvision?.generatorStatus?.apply {
                    errorCode = ProvisionError.API_FAILED
                    updated = false
                }
                repo.updateProvisionStatusList(context)
                listener?.onComplete(false, null)
            }

            override fun onSuccess(response: GeneratorsStatusForToggleSwitch?, headers: Headers) {
                // With a null mode response, the values written by the schedule step stand,
                // including updated = true from a matched schedule.
                response?.let {
                    // Updated is set to true only when both the schedule and the mode match.
                    if (repo.compareGeneratorMode(it) && scheduleMatched) {
                        repo.envoyProvision?.generatorStatus?.apply {
                            errorCode = null
                            generatorMode = it
                            message = context.getString(R.string.updated)
                            updated = true
                        }
                    } else {
                        repo.envoyProvision?.generatorStatus?.apply {
                            generatorMode = it
                            message = context.getString(R.string.not_updated)
                            updated = false
                        }
                    }
                }
                repo.updateProvisionStatusList(context)
                // Here true means both requests completed, not that the generator settings
                // matched; callers should check updated for that.
                listener?.onComplete(true, null)
            }
        })
    }
}
