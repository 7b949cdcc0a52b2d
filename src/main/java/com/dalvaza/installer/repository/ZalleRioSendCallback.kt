package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.SetZalleRioResponse
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DalvazaEventManager
import okhttp3.Headers

/**
 * profile is the grid profile that was sent; its id and version are recorded only when the envoy
 * accepts it.
 */
class ZalleRioSendCallback(
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
    private val listener: CallCompleteListener<Any?>,
    private val profile: GridProfilesResponse.ZalleRio
) : ApiCallback<SetZalleRioResponse>() {
    override fun onSuccess(data: SetZalleRioResponse?, headers: Headers) {
        repo.envoyProvision?.zalleRioStatus?.apply {
            errorCode = null
            // Id and version are copied together so the status never pairs one profile's id with
            // another's version.
            envoyProfileId = profile.id
            envoyProfileVersion = profile.version
            message = context.getString(com.dalvaza.installer.R.string.updated)
            isUpdated = true
        }

        // Here the list refresh runs before the event log, while the other callbacks log first;
        // the listener is still called last.
        repo.updateProvisionStatusList(context)

        DalvazaEventManager.getInstance(context)?.logEvent(
            "envoy_grid_profile_updated",
            DalvazaEventParam(
                actionResult = "updated"
            )
        )

        listener.onComplete(true, null)
    }

    /**
     * errorMessage gives the status row its own text, separate from the toast shown by setError.
     */
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        repo.setError(
            context.getString(com.dalvaza.installer.R.string.unable_to_set_grid_profile),
            Exception(error.toString()),
            showError = ErrorShow.TOAST,
            errorType = ErrorType.ENVOY
        )

        repo.envoyProvision?.zalleRioStatus?.apply {
            errorCode = ProvisionError.API_FAILED
            // Failure leaves envoyProfileId and envoyProfileVersion at their previous values.
            errorMessage = context.getString(com.dalvaza.installer.R.string.unable_to_set_the_profile)
            isUpdated = false
        }

        repo.updateProvisionStatusList(context)

        DalvazaEventManager.getInstance(context)?.logEvent(
            "envoy_grid_profile_updated",
            DalvazaEventParam(
                actionResult = "failed",
                description = "unable to set the profile"
            )
        )

        listener.onComplete(false, null)
    }
}
