package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class PelSettingsSendCallback(
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
    private val listener: CallCompleteListener<Any?>
) : ApiCallback<ResponseBody>() {
    /**
     * Status is refreshed before the listener runs, so the listener sees the updated list.
     */
    override fun onSuccess(data: ResponseBody?, headers: Headers) {
        Timber.i("PEL settings updated successfully ${data?.toString()}")
        repo.envoyProvision?.pelSettingsStatus?.apply {
            errorCode = null
            message = context.getString(com.dalvaza.installer.R.string.updated)
            isUpdated = true
        }
        repo.updateProvisionStatusList(context)
        // Passes the response body through; it may be null.
        listener.onComplete(true, data)
    }

    /**
     * Marks PEL settings as failed, shows a toast error and always reports false with no data.
     */
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.i("Unable to update PEL settings to Envoy : Error code$code")
        repo.setError(
            context.getString(com.dalvaza.installer.R.string.there_was_an_error_while_sending_pel_settings_to_envoy),
            Exception(error.toString()),
            ErrorShow.TOAST,
            ErrorType.ENVOY
        )
        repo.envoyProvision?.pelSettingsStatus?.apply {
            errorCode = ProvisionError.API_FAILED
            isUpdated = false
        }
        repo.updateProvisionStatusList(context)
        listener.onComplete(false, null)
    }
}
