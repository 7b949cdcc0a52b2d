package com.dalvaza.installer.view.systems.provision

import android.content.Context
import com.dalvaza.installer.model.data.NamePlateRating
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Class to handle Api call back for Battery Name plate settings operation
 */
class NamePlateRatingCallback(
    private val context: Context,
    private val namePlateRatingData: NamePlateRating,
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
        // The submitted rating data is logged with the outcome so a rejected payload can be
        // inspected.
        ActivationLogUtils.logNamePlateRatingEventEvent(
            context,
            "failed",
            namePlateRatingData
        )
        Timber.i("Name Plate Rating upload failed code: $errorCode")
        // Completion is reported as true despite the HTTP error, so later provisioning steps still
        // run; only the null body signals failure.
        callCompleteListener.onComplete(true, null)
    }

    /**
     * Called when HTTP response code is success case
     *
     * @param data    Response data
     * @param headers Headers
     */
    override fun onSuccess(data: ResponseBody?, headers: Headers) {
        // Success is logged with the same payload as the failure path for comparison.
        ActivationLogUtils.logNamePlateRatingEventEvent(
            context,
            "success",
            namePlateRatingData
        )
        Timber.i("Name Plate Rating upload successful $data")
        callCompleteListener.onComplete(true, data)
    }
}
