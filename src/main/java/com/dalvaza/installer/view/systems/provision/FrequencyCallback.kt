package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Class to handle Api call back for Frequency operation
 */
class FrequencyCallback(
    private val callCompleteListener: CallCompleteListener<ResponseBody>,
) : ApiCallback<ResponseBody>() {

    /**
     * Called when HTTP response code is not success case
     *
     * @param errorCode HTTP Error code
     * @param errorData Error response data
     * @param headers   Headers
     */
    override fun onError(errorCode: Int, errorData: Any?, headers: Headers?) {
        Timber.i("Unable to send frequency to Envoy : Error code: $errorCode")
        // Unlike the battery callbacks, a frequency failure reports false to the listener.
        callCompleteListener.onComplete(false, null)
    }

    /**
     * Called when HTTP response code is success case
     *
     * @param data    Response data
     * @param headers Headers
     */
    override fun onSuccess(data: ResponseBody?, headers: Headers) {
        Timber.i("frequency updated successfully")
        callCompleteListener.onComplete(true, data)
    }
}
