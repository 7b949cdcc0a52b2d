/*
 * Checks the envoy's PEL settings response against the settings stored locally for the current
 * system. If they match, the PEL status is marked updated. If they differ, the stored settings are
 * sent to the envoy. The shared repo's status list is refreshed before the listener is told the
 * result on error, on a match and when nothing is stored.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DynamicPELSettings
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers
import okhttp3.ResponseBody

import timber.log.Timber

class GetPelSettingsFromEnvoyCallback(
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
    private val listener: CallCompleteListener<ResponseBody>
) : ApiCallback<DynamicPELSettings>() {

    /**
     * An API failure sets API_FAILED and updated = false when the PEL status exists, then
     * refreshes the list and reports false.
     */
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Get pel settings failed $code")
        repo.envoyProvision?.pelSettingsStatus?.apply {
            errorCode = ProvisionError.API_FAILED
            updated = false
        }
        repo.updateProvisionStatusList(context)
        listener.onComplete(false, null)
    }

    override fun onSuccess(responseBody: DynamicPELSettings?, headers: Headers) {
        Timber.i("Get pel settings successful $responseBody")
        // Null when systemData has no value; otherwise the DAO result for that systemId, which may
        // itself be null.
        val pelSettings =
            repo.systemData.value?.let {
                DatabaseHelper.getInstance(context).pelSettingsDao()
                    .getPELSettings(it.systemId)
            }
        // False when the body or its dynamicPELSettings is null, so a missing payload takes the
        // mismatch path.
        val pelSettingsMatch =
            responseBody?.dynamicPELSettings?.let {
                repo.comparePelSettings(it, pelSettings)
            } ?: false
        if (pelSettingsMatch) {
            repo.envoyProvision?.pelSettingsStatus?.apply {
                errorCode = null
                message = context.getString(R.string.updated)
                updated = true
            }
            repo.updateProvisionStatusList(context)
            listener.onComplete(true, null)
        } else {
            // The loaded stored object is changed here, before it is wrapped and sent.
            pelSettings?.systemId = null
            // If no stored settings exist or systemData is empty, nothing is sent; the status list
            // is refreshed and the listener is told the settings were not verified.
            pelSettings?.let { settings ->
                // Push the locally stored settings to the envoy; completion is reported as success
                repo.sendPelSettingsToEnvoy(
                    context,
                    DynamicPELSettings(settings),
                    CallCompleteListener<ResponseBody> { _, _ ->
                        listener.onComplete(true, null)
                    }
                )
            }
            // This branch is the only refresh on the mismatch path; after a send, the status is
            // left as it was.
            if (pelSettings == null) {
                repo.updateProvisionStatusList(context)
                listener.onComplete(false, null)
            }
        }
    }
}
