/*
 * Handles the Envoy's Zigbee status reply for EnsembleSoftwareRepo.getZigbeeStatus. On success it
 * searches the client devices for the serial it was built with, then tells the listener true with
 * no payload. On error it records an error on the repository that is not shown to the user, then
 * tells the listener false.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.ZigbeeStatus
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import timber.log.Timber

class ZigbeeStatusCallback(private val repo: EnsembleSoftwareRepo, private val context: Context, private val callCompleteListener: CallCompleteListener<Any?>?, private val currentEnsembleSerialNumber: String) : ApiCallback<Any>() {
	override fun onSuccess(resultData: Any?, headers: Headers) {
		(resultData as ZigbeeStatus?)?.let {
			val deviceId =
				it.state?.clientDevices?.find { it?.serialNum == currentEnsembleSerialNumber }?.clientID?.toInt()
			callCompleteListener?.onComplete(true, null)
			Timber.i("Ensemble inventory fetched")
		}
	}

	override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
		// ErrorShow.NONE records the provisioning error on the repository without showing it.
		repo.setError(
			context.getString(R.string.unable_to_complete_provisioning),
			Exception(errorBody.toString()),
			ErrorShow.NONE,
			ErrorType.ENVOY
		)
		callCompleteListener?.onComplete(false, null)
	}

}
