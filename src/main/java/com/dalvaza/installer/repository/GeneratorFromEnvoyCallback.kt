package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.model.data.GenScheduleRequest
import com.dalvaza.installer.model.data.GeneratorsStatusForToggleSwitch
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers

/**
 * Fetches generator config, then schedule, then mode, each request started only from the previous
 * one's success; the listener is told once, by whichever step ends the chain.
 */
internal class GeneratorFromEnvoyCallback(
    val repo: EnvoyProvisionRepo,
    val context: Context,
    val callCompleteListener: CallCompleteListener<Any?>?
) : ApiCallback<GenConfigResponse>() {

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        repo.setError(
            "Unable to get Generator Config Info",
            Exception(error.toString()),
            ErrorShow.NONE,
            com.dalvaza.installer.model.data.ErrorType.ENVOY
        )
        repo.envoyProvision?.generatorStatus?.apply {
            errorCode = ProvisionError.API_FAILED
            updated = false
        }
        repo.updateProvisionStatusList(context)
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(body: GenConfigResponse?, headers: Headers) {
        val data = body as GenConfigResponse?
        if (data != null) {
            // A match clears errorCode; a mismatch keeps any earlier errorCode while setting
            // updated false.
            if (EnvoyProvisionRepo.compareGeneratorConfig(
                    repo,
                    data
                )
            ) {//No new changes detected
                repo.envoyProvision?.generatorStatus?.apply {
                    errorCode = null
                    generatorConfig = data
                    updated = true
                    message = context.getString(R.string.updated)
                }
            } else {//new changes detected
                repo.envoyProvision?.generatorStatus?.apply {
                    generatorConfig = data
                    updated = false
                    message = context.getString(R.string.not_updated)
                }
            }
        } else {
            repo.envoyProvision?.generatorStatus?.apply {
                errorCode = ProvisionError.NO_GENERATOR_ON_ENVOY
                updated = false
            }
        }
        // The schedule request runs even when the config body was null; a later step that matches
        // keeps an earlier failure (updated false). If getClient returns null, the chain stops here
        // and the listener is never called.
        EnvoyApiClientHelper.getClient(context)?.generatorSchedule?.apply {
            enqueue(object : ApiCallback<Any>() {
                override fun onError(code: Int, error: Any?, headers: Headers?) {
                    repo.setError(
                        "Unable to get Generator Schedule Info",
                        Exception(error.toString()),
                        ErrorShow.NONE,
                        com.dalvaza.installer.model.data.ErrorType.ENVOY
                    )
                    repo.envoyProvision?.generatorStatus?.apply {
                        errorCode = ProvisionError.API_FAILED
                        updated = false
                    }
                    repo.updateProvisionStatusList(context)
                    callCompleteListener?.onComplete(false, null)
                }

                override fun onSuccess(body: Any?, headers: Headers) {
                    val data = body as GenScheduleRequest?
                    if (data != null) {
                        if (repo.envoyProvision?.generatorStatus?.updated != false && EnvoyProvisionRepo.compareGeneratorSchedule(
                                repo,
                                data
                            )
                        ) {//No new changes detected
                            repo.envoyProvision?.generatorStatus?.apply {
                                errorCode = null
                                generatorSchedule = data
                                updated = true
                                message = context.getString(R.string.updated)
                            }
                        } else {//new changes detected
                            repo.envoyProvision?.generatorStatus?.apply {
                                generatorSchedule = data
                                updated = false
                                message = context.getString(R.string.not_updated)
                            }
                        }
                    }
                    // A null schedule body changes nothing and still moves on to the mode request.
                    EnvoyApiClientHelper.getClient(context)
                        ?.generatorStatusForToggleSwitch?.apply {
                            enqueue(object : ApiCallback<Any>() {
                                override fun onError(code: Int, error: Any?, headers: Headers?) {
                                    repo.setError(
                                        "Unable to get Generator Mode Info",
                                        Exception(error.toString()),
                                        ErrorShow.NONE,
                                        com.dalvaza.installer.model.data.ErrorType.ENVOY
                                    )
                                    repo.envoyProvision?.generatorStatus?.apply {
                                        errorCode = ProvisionError.API_FAILED
                                        updated = false
                                    }
                                    repo.updateProvisionStatusList(context)
                                    callCompleteListener?.onComplete(false, null)
                                }

                                override fun onSuccess(body: Any?, headers: Headers) {
                                    // A step that matches sets updated only when no earlier step
                                    // failed, so an earlier mismatch stays.
                                    val data = body as GeneratorsStatusForToggleSwitch?
                                    if (data != null) {
                                        if (repo.envoyProvision?.generatorStatus?.updated != false && EnvoyProvisionRepo.compareGeneratorMode(
                                                repo,
                                                data
                                            )
                                        ) {//No new changes detected
                                            repo.envoyProvision?.generatorStatus?.apply {
                                                errorCode = null
                                                generatorMode = data
                                                updated = true
                                                message = context.getString(R.string.updated)
                                            }
                                        } else {//new changes detected
                                            repo.envoyProvision?.generatorStatus?.apply {
                                                generatorMode = data
                                                updated = false
                                                message = context.getString(R.string.not_updated)
                                            }
                                        }
                                    }
                                    // The status list is refreshed only here and in the error
                                    // paths, so config and schedule results become visible once
                                    // the mode step finishes.
                                    repo.updateProvisionStatusList(context)
                                    // Reports success even when a body was null or differs from
                                    // the expected values; those outcomes are carried in
                                    // generatorStatus instead.
                                    callCompleteListener?.onComplete(true, null)
                                }
                            })
                        }
                }
            })
        }
    }
}
