package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DynamicPELSettings
import com.dalvaza.installer.model.data.PELSettings
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Compares Envoy PEL settings with the copy stored locally for the current system and pushes the
 * local copy when they differ.
 */
internal class PelSettingsVerifyCallback(
    val repo: EnvoyProvisionRepo,
    val context: Context,
    val callCompleteListener: CallCompleteListener<Any?>
) :
    ApiCallback<Any>() {
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.i("Get pel settings failed $code")
        repo.envoyProvision?.pelSettingsStatus?.apply {
            errorCode = ProvisionError.API_FAILED
            isUpdated = false
        }
        repo.updateProvisionStatusList(context)
        callCompleteListener.onComplete(false, null)
    }

    override fun onSuccess(body: Any?, headers: Headers) {
        val data = (body as DynamicPELSettings?)?.dynamicPELSettings
        Timber.i("Get pel settings successful $data")
        // Null when no system id is known or nothing is stored, in which case there is nothing to
        // compare or send.
        val localData = repo.systemData.value?.systemId?.let {
            DatabaseHelper.getInstance(context)?.pelSettingsDao()?.getPELSettings(it)
        }//Get settings in the local database
        if (data != null) {
            // systemId is cleared before comparing so that equality depends only on the settings
            // fields, assuming data carries no systemId.
            localData?.systemId = null
            if (localData == data) {//No new changes detected
                repo.envoyProvision?.pelSettingsStatus?.apply {
                    errorCode = null
                    isUpdated = true
                    message = context.getString(R.string.updated)
                }
                repo.updateProvisionStatusList(context)
                callCompleteListener.onComplete(true, null)
                return
            }
        }

        // Reached when the Envoy body is null or differs, so the local copy is sent to the Envoy.
        localData?.systemId = null
        // With no local settings there is nothing to send, so the status list is refreshed and
        // the listener is told the settings were not verified.
        if (localData != null) {
            val pel = DynamicPELSettings(localData)
            EnvoyApiClientHelper.getClient(context)?.setPELSettings(pel)?.apply {
                enqueue(PelSettingsSendCallback(repo, context, object : CallCompleteListener<Any?> {
                    // Completion is reported as success whatever the send callback passes.
                    override fun onComplete(success: Boolean?, result: Any?) {
                        val body = result as ResponseBody?
                        callCompleteListener.onComplete(true, null)
                    }

                }))
            }
        } else {
            repo.updateProvisionStatusList(context)
            callCompleteListener.onComplete(false, null)
        }
    }
}
