/*
 * Receives the grid relay state requested by LiveStatusRepo.getGridRelayStatus. Both outcomes call
 * the repo's setLoading and set relayProgressState to LOADING_DONE, which ends the progress a user
 * request started. Success stores the reply in gridRelayStatusData and passes it to the listener.
 * An error shows an on-screen message and reports false.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DeviceUtils.RelayState
import com.dalvaza.installer.utils.LiveStatusUtil.LOADING_SOURCE
import okhttp3.Headers
import timber.log.Timber

class GridRelayStatusCallback(private val liveStatusRepo: LiveStatusRepo,
                              loadingSource: LOADING_SOURCE?,
                              private val context: Context,
                              private val callCompleteListener: CallCompleteListener<GridRelayResponse?>?) : ApiCallback<Any>() {
    override fun onSuccess(body: Any?, headers: Headers) {
        val gridRelayStatus = body as GridRelayResponse?
        liveStatusRepo.setLoading()
        liveStatusRepo.relayProgressState.value = RelayState.LOADING_DONE
        Timber.i("Grid Relay status fetched [Envoy] success - " + gridRelayStatus.toString());
        // A null body is stored as is, replacing any earlier relay state.
        liveStatusRepo.gridRelayStatusData.value = gridRelayStatus
        callCompleteListener?.onComplete(true, gridRelayStatus)
    }

    override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
        Timber.i("Grid Relay status fetch [Envoy] error - $errorBody")
        liveStatusRepo.setLoading()
        liveStatusRepo.relayProgressState.value = RelayState.LOADING_DONE
        // On error gridRelayStatusData is left alone and keeps its last value.
        liveStatusRepo.setError(context.getString(R.string.error_grid_relay_status_fetch),
            Exception(errorBody.toString()), ErrorShow.ONSCREEN, type = ErrorType.ENVOY)
        callCompleteListener?.onComplete(false, null)
    }

}
