package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import okhttp3.ResponseBody

/**
 * Class to handle Api call back for stop scan operation
 */
class StopScanCallback(
    private val callCompleteListener: CallCompleteListener<ResponseBody>,
) : ApiCallback<ResponseBody>() {
    /**
     * Called when HTTP response code is success case
     *
     * @param data    Response data
     * @param headers Headers
     */
    override fun onSuccess(data: ResponseBody?, headers: Headers) {
        // The listener gets true and the body on success, and false with null on error.
        callCompleteListener.onComplete(true, data)
    }

    /**
     * Called when HTTP response code is not success case
     *
     * @param errorCode HTTP Error code
     * @param errorData Error response data
     * @param headers   Headers
     */
    override fun onError(errorCode: Int, errorData: Any?, headers: Headers?) {
        callCompleteListener.onComplete(false, null)
    }
}
