/*
 * Handles the reply of the generator config check. When the fetched config matches the repo's
 * expected values per EnvoyProvisionRepo.compareGeneratorConfig, it marks the generator status
 * updated; otherwise it builds a GenConfigResponse from systemData's generators and sends it with
 * SendGeneratorConfigCallback. A failed reply, or one that is not a GenConfigResponse, ends the
 * chain with false. Generators whose startType is not "auto" then finish with success. Auto-start
 * generators instead go on to enqueued schedule and mode checks, each handed this listener so it
 * can reach envoyRepo, appContext and completeListener.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DalvazaEventManager
import timber.log.Timber

/**
 * envoyRepo supplies both the expected systemData and the envoyProvision generatorStatus that this
 * listener and GeneratorModeVerifyListener write; completeListener may be null, in which case
 * results stay only in the repo.
 */
class GeneratorConfigVerifyListener(val envoyRepo: EnvoyProvisionRepo, val appContext: Context,
                                    val completeListener: CallCompleteListener<Any?>?) :
    CallCompleteListener<Any?>
{
    override fun onComplete(success: Boolean, rspObj: Any?)
    {
        // Generator config data that we fetched with the generator config end-point on the Envoy
        val genConfigData = rspObj as? GenConfigResponse
        // Both a failed call and a payload of another type stop here, since as? gives null instead
        // of throwing.
        if (!success || genConfigData == null)
        {
            Timber.w("Generator config not received from envoy")
            completeListener?.onComplete(false, null)
            return
        }

        if(EnvoyProvisionRepo.compareGeneratorConfig(envoyRepo, genConfigData))
        {
            DalvazaEventManager.getInstance(appContext)?.logEvent("generator_provisioned",
                DalvazaEventParam(updated_fields = "config up-to-date"))

            // Clears any earlier error and flags the generator step as updated before the status
            // list is refreshed.
            envoyRepo.envoyProvision?.generatorStatus?.apply {
                errorCode = null;
                message = appContext.getString(R.string.updated);
                updated = true
            }

            envoyRepo.updateProvisionStatusList(appContext)
        }
        else
        {
            // If they don't match, update them
            val genConfigData = Bundle().apply { putString("envoyID", envoyRepo.currentEnvoySerialNumber.value) }
            envoyRepo.logEvent(appContext, "update_envoy_generator_config", genConfigData)

            // Create a request object to send
            val setGenConfigRequest = GenConfigResponse().apply {
                // Each field is copied from the repo's generators; if systemData or generators is
                // null, every field in the request stays null.
                val vm = envoyRepo.systemData.value?.generators
                this.id = vm?.id
                this.manufacturer = vm?.manufacturer
                this.model = vm?.model
                this.maxContGenAmps = vm?.maxContGenAmps
                this.maxGenEfficiency = vm?.maxGenEfficiency
                this.minGenEfficiency = vm?.minGenEfficiency
                this.namplateRating = vm?.namplateRating
                this.generatorType = vm?.generatorType
                this.startType = vm?.startType
                this.warmUpMins = vm?.warmUpMins
                this.coolDownMins = vm?.coolDownMins
                this.chargeFromGen = vm?.chargeFromGen
            }

            // The result is null when getClient returns null or setGeneratorConfig yields no call,
            // and only then is the fallback below taken; otherwise SendGeneratorConfigCallback
            // handles the reply.
            val client = EnvoyApiClientHelper.getClient(appContext)?.let { client ->
                client.setGeneratorConfig(setGenConfigRequest)?.let { call ->
                    call.enqueue(SendGeneratorConfigCallback(envoyRepo, appContext, completeListener))
                }
            }

            if (client == null)
            {
                Timber.i("Generator config details not sent to envoy")

                envoyRepo.envoyProvision?.generatorStatus?.apply {
                    errorCode = ProvisionError.NO_GENERATOR_ON_SYSTEM ;
                    updated = false
                }
            }
        }

        // The literal is already lowercase, so only startType needs lowering; a null startType or
        // null generators compares unequal, so such systems complete here.
        if(envoyRepo.systemData.value?.generators?.startType?.lowercase() != "auto".lowercase())
        {
            // Only check the schedule for a generator with a start type of auto
            completeListener?.onComplete(true, null)
        }
        else
        {
            // Check generator schedule
            EnvoyApiClientHelper.getClient(appContext)?.let { client ->
                client.generatorSchedule?.enqueue(
                    GeneratorScheduleCallback(envoyRepo, GeneratorScheduleVerifyListener(this)))
            }

            // Check generator mode
            EnvoyApiClientHelper.getClient(appContext)?.let { client ->
                client.generatorStatusForToggleSwitch?.enqueue(
                    GeneratorModeCallback(envoyRepo, GeneratorModeVerifyListener(this))
                )
            }
        }
    }
}
