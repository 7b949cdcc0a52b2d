/*
 * Runs after the envoy's generator schedule has been read during a generator upgrade step. If the
 * repo finds the schedule matches, it marks generatorStatus updated, logs an event and refreshes
 * the status list. Either way it then logs an update event and builds a schedule request from the
 * system data. It sends that request to the envoy, and SendGeneratorScheduleCallback hands the
 * result to the step's listener.
 */
package com.dalvaza.installer.repository

import android.os.Bundle

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.GenScheduleRequest
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DalvazaEventManager

import okhttp3.ResponseBody

import retrofit2.Call

import timber.log.Timber

class VerifyGeneratorUpgradeCallback(private val upgradeStep: GeneratorUpgradeStep) :
    CallCompleteListener<Any?> {
    override fun onComplete(b: Boolean, o: Any?) {
        // The success flag b is not read; only the schedule object goes to the comparison.
        val genScheduleRequest = o as GenScheduleRequest?
        if (upgradeStep.repo.compareGeneratorSchedule(
                genScheduleRequest
            )
        ) {
            DalvazaEventManager.getInstance(upgradeStep.context)?.logEvent(
                "generator_provisioned",
                DalvazaEventParam(result = "schedule up-to-date")
            )
            upgradeStep.repo.envoyProvision?.generatorStatus?.apply {
                this.errorCode = null
                this.message = upgradeStep.context.getString(R.string.updated)
                this.updated = true
            }
            upgradeStep.repo.updateProvisionStatusList(upgradeStep.context)
        }
        // The code from here runs whether or not the comparison above succeeded.
        val repo = upgradeStep.repo
        val context = upgradeStep.context
        val listener = upgradeStep.callCompleteListener
        val bundle = Bundle().apply {
            putString("envoyID", repo.currentEnvoySerialNumber.value)
        }
        repo.logEvent(
            context,
            "update_envoy_generator_schedule", bundle
        )
        // The default SOC is always the fixed pair 40 and 60, while the exercise config and
        // schedule come from the system data and are null when it has no generators.
        val request = GenScheduleRequest().apply {
            val defaultSOC = GeneratorSettings.DefaultSOC(40,60)
            this.defaultSoc = defaultSOC
            this.exerciseConfig = repo.systemData.value?.generators?.exerciseConfig
            this.schedule = repo.systemData.value?.generators?.schedule
        }
        // The call is null when getClient returns no client, which leads to the else branch.
        val call: Call<ResponseBody>? = EnvoyApiClientHelper.getClient(context)?.setGeneratorSchedule(request)
        if (call != null) {
            call.enqueue(SendGeneratorScheduleCallback(repo, context, listener))
        } else {
            // Without a client the listener is told the schedule was not sent.
            Timber.i("Generator Schedule details not sent to envoy")
            listener?.onComplete(false, null)
        }
    }
}
