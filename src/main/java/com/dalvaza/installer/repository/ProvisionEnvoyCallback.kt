/*
 * Handles the end of an envoy provisioning call by running the generator step. When the repository
 * says the generator should be considered, it reads a stored generator profile from app-private
 * storage, parses it with Gson and, if one exists, enqueues a request that sends it to the envoy;
 * that request's callbacks log the outcome and, on error, mark the generator status as failed.
 * Right after enqueuing, without waiting for that response, it sets the generator status to
 * verifying and fetches the generator config: to verify it for provision requests, or to read it
 * from the envoy otherwise. When the step is not needed, it completes at once through
 * ProvisionEnvoyCompletion.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GeneratorProfile
import com.dalvaza.installer.model.data.envoy.EnvoyProvision
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber
import unnamed.IndexedCallback
import java.io.FileInputStream

/**
 * Runs once the envoy provisioning call has completed.
 *
 * If the generator has to be considered, the locally stored generator profile is sent to the envoy
 * and the generator configuration is then verified or read from the envoy.
 *
 * @param repo: the provisioning lambda holding the repository, context and request type
 */
class ProvisionEnvoyCallback<T>(private val repo: ProvisionEnvoyLambda) : CallCompleteListener<Any?> {
    /**
     * The completion helper wraps this callback and goes to IndexedCallback with index 0 on the
     * verify path and index 1 on the read path. When no generator step is needed, it is completed
     * directly with true and no data, and no request is made.
     */
    override fun onComplete(success: Boolean?, data: Any?) {

        val responseBody = data as ResponseBody?
        //sending the generator override data from profile list if present.
        val repository = repo.repo
        val context = repo.context
        val isProvisionRequest = repo.isProvisionRequest
        val lambdaHelper = ProvisionEnvoyCompletion(this)

        Timber.i("Starting the Generator upgrade")
        if (repository.shouldConsiderGeneratorForProvision(context)) {
            val params = Bundle()
            params.putString(
                "envoyID",
                repository.currentEnvoySerialNumber.value
            )
            // This event is logged before the profile file is checked, so it is recorded even when
            // no profile ends up being sent.
            AnalyticsUtil.getInstance().logEvent(context, "update_envoy_generator_profile", params)
            Timber.i("override Generator Profile starts..")
            var generatorProfileObject: GeneratorProfile? = null
            // A missing profile file leaves generatorProfileObject null. That skips the send
            // below, but the generator config step still runs.
            if (context.getFileStreamPath("GeneratorProfile.json").exists()) {
                val inputAsString: FileInputStream = context.openFileInput("GeneratorProfile.json")
                val bufferedReader = BufferedReader(InputStreamReader(inputAsString))
                val stringBuilder = StringBuilder()
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    stringBuilder.append(line)
                }
                val json_result = stringBuilder.toString()
               generatorProfileObject =
                    Gson().fromJson(json_result, GeneratorProfile::class.java)
            }
            if (generatorProfileObject != null) {
                // If getClient returns null, the safe-call chain skips the request and neither
                // callback runs. The request is asynchronous, so its callbacks can fire after the
                // status changes made further down.
                EnvoyApiClientHelper.getClient(context)?.setGeneratorProfile(generatorProfileObject)?.enqueue(object: ApiCallback<Any>() {
                    override fun onSuccess(data: Any?, headers: Headers) {
                        Timber.i("Generator profile details sent to envoy")

                        // The body is read fully as text and use closes the reader. A null body
                        // leaves data null, so no event is logged.
                        val data = (data as ResponseBody?)?.byteStream()?.bufferedReader().use {
                            it?.readText()
                        }
                        if (data != null) {
                            val mManager = DalvazaEventManager.getInstance(context)
                            if (mManager != null) {
                                val status : String
                                // This is a plain substring check. A body containing the word
                                // success logs status success, and any other body logs failed,
                                // both under the same event name.
                                if (data.contains("success")) {
                                    status = "success"
                                    Timber.i("Successfully uploaded Generator profile paramters to envoy : $data")
                                } else {
                                    status = "failed"
                                    Timber.i("Override Generator profile parameters to envoy error : $data")
                                }
                                mManager.logEvent(
                                    "generator_override_paramater_sent",
                                    DalvazaEventParam(
                                        action_status = status
                                    )
                                )
                            }
                        }
                    }

                    override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
                        repository.setError(
                            context.getString(R.string.there_was_an_error_while_sending_generator_profile_to_envoy),
                            Exception(errorBody.toString()),
                            ErrorShow.TOAST,
                            ErrorType.ENVOY
                        )


                        val mManager = DalvazaEventManager.getInstance(context)
                        if (mManager != null) {

                            mManager.logEvent(
                                "generator_override_paramater_sent",
                                DalvazaEventParam(
                                    action_status = "failed"

                                )
                            )
                        }
                        // envoyProvision and generatorStatus are read when this callback runs, so
                        // this edits whatever status object the verify or read branch below has
                        // already installed. If either one is null, nothing is marked.
                        repository.envoyProvision?.let { envoyProvision ->
                            envoyProvision.generatorStatus?.let {
                                it.errorCode=ProvisionError.API_FAILED
                                it.updated=false
                            }
                        }
                        repository.updateProvisionStatusList(context)
                    }

                })
            }
            if (isProvisionRequest) {

                val inside = IndexedCallback(0, lambdaHelper)
                // updated is reset to null here, and the callbacks later set it to true or false,
                // so null stands for a pending check. An existing errorCode is kept on this path
                // because only message and updated change.
                if (repository.envoyProvision?.generatorStatus == null) {
                    repository.envoyProvision?.generatorStatus =
                        EnvoyProvision.GeneratorStatus(message = context.getString(R.string.verifying))
                } else {
                    repository.envoyProvision?.generatorStatus?.message = context.getString(R.string.verifying)
                    repository.envoyProvision?.generatorStatus?.updated = null
                }
                repository.updateProvisionStatusList(context)
                val ccb = VerifyGeneratorUpgradeCallback(repository, context, inside)
                val helper = EnvoyApiClientHelper.getClient(context)
                helper?.getGeneratorConfig()?.enqueue(GeneratorConfigCallback(repository, ccb))
            } else {
                val inside = IndexedCallback(1, lambdaHelper)
                // On this path the status object is replaced rather than edited, which drops any
                // earlier errorCode and updated value. The list is not refreshed here.
                repository.envoyProvision?.generatorStatus =
                    EnvoyProvision.GeneratorStatus(message = context.getString(R.string.verifying))
                val helper = EnvoyApiClientHelper.getClient(context)
                helper?.getGeneratorConfig()?.enqueue(
                    GeneratorFromEnvoyCallback(repository, context, inside)
                )
            }
        } else
            lambdaHelper.onComplete(true, null)
    }
}
