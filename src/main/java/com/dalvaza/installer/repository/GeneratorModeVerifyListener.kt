/*
 * Handles the reply of the generator mode check that GeneratorConfigVerifyListener starts for
 * auto-start generators, reaching the repo, context and final listener through outer. A mode that
 * matches per EnvoyProvisionRepo.compareGeneratorMode marks the generator status updated and
 * completes with true. A mismatch derives the wanted mode from systemData and sends it, leaving
 * completion to SendGeneratorModeCallback.
 */
package com.dalvaza.installer.repository

import android.os.Bundle
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.GeneratorsStatusForToggleSwitch
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DalvazaEventManager
import timber.log.Timber

class GeneratorModeVerifyListener(val outer: GeneratorConfigVerifyListener) : CallCompleteListener<Any?>
{
    override fun onComplete(success: Boolean, rspObj: Any?)
    {
        // If rspObj is null or another type, the chain ends here with failure.
        val genStatus = rspObj as? GeneratorsStatusForToggleSwitch
        if (genStatus == null)
        {
            outer.completeListener?.onComplete(false, null)
            return
        }

        if(EnvoyProvisionRepo.compareGeneratorMode(outer.envoyRepo, genStatus))
        {
            DalvazaEventManager.getInstance(outer.appContext)?.logEvent("generator_provisioned",
                DalvazaEventParam(updated_fields = "schedule up-to-date"))

            outer.envoyRepo.envoyProvision?.generatorStatus?.apply {
                errorCode = null;
                message = outer.appContext.getString(R.string.updated);
                updated = true
            }

            outer.envoyRepo.updateProvisionStatusList(outer.appContext)

            outer.completeListener?.onComplete(true, null)
        }
        else
        {
            // Mode needs to be updated, it's that simple
            Bundle().apply { putString("envoyID", outer.envoyRepo.currentEnvoySerialNumber.value) }

            // isSuspended takes precedence over enableAutostart, so a generator with both true
            // maps to "off". One with isSuspended false or null and enableAutostart true maps to
            // "on". Anything else, including null generators, maps to "auto".
            val currentGeneratorStartType = if(outer.envoyRepo.systemData.value?.generators?.isSuspended == true) {
                GeneratorsStatusForToggleSwitch("off")
            } else if(outer.envoyRepo.systemData.value?.generators?.enableAutostart == true) {
                GeneratorsStatusForToggleSwitch("on")
            } else  {
                GeneratorsStatusForToggleSwitch("auto")
            }

            val client = EnvoyApiClientHelper.getClient(outer.appContext)?.let { client ->
                client.setGeneratorStatusForToggleSwitch(currentGeneratorStartType)?.let { call ->
                    call.enqueue(SendGeneratorModeCallback(outer.envoyRepo, outer.appContext, outer.completeListener))
                }
            }

            // Null means no client or no call, so nothing was enqueued and failure is reported
            // right away.
            if (client == null)
            {
                Timber.i("Generator Mode details not sent to envoy")
                outer.completeListener?.onComplete(false, null)
            }
            // else let failed/okay call do the next step of checking stuff
        }
    }
}
