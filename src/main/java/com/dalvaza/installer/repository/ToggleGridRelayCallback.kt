/*
 * Handles the reply to LiveStatusRepo.toggleGridRelay. Success stores the reply in
 * gridRelayToggleStatusData, which is separate from the relay read state, and passes it to the
 * listener. Failure shows the error in a dialog and reports false, leaving
 * gridRelayToggleStatusData as it was.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import timber.log.Timber

class ToggleGridRelayCallback(
    private val liveStatusRepo: LiveStatusRepo,
    gridRelayState: String,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<GridRelayResponse?>?
) : ApiCallback<Any>() {

    override fun onSuccess(body: Any?, headers: Headers) {
        val gridRelayToggle = body as GridRelayResponse?
        Timber.i("Toggle Grid Relay [Envoy] success - $gridRelayToggle")
        // A null body is stored too, replacing the previous toggle reply.
        liveStatusRepo.gridRelayToggleStatusData.value = gridRelayToggle
        callCompleteListener?.onComplete(true, gridRelayToggle);

    }

    override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
        Timber.i("Toggle Grid Relay [Envoy] error - $errorBody")
        liveStatusRepo.setError(context.getString(R.string.error_grid_relay_toggle),
            Exception(errorBody.toString()), ErrorShow.DIALOG, type = ErrorType.ENVOY)
        callCompleteListener?.onComplete(false, null);
    }

}
