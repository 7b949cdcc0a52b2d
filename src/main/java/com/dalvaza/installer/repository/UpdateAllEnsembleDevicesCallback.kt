/*
 * Passes the outcome of an Envoy API call on to an optional listener. Success logs and hands over
 * the raw result with true. Failure raises an update-failed toast error on the repository, then
 * calls the listener with false and null.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import timber.log.Timber

class UpdateAllEnsembleDevicesCallback(
	private val repo: EnsembleSoftwareRepo,
	private val context: Context,
	private val callCompleteListener: CallCompleteListener<Any?>?
) :
	ApiCallback<Any>() {
	override fun onSuccess(resultData: Any?, headers: Headers) {
		Timber.i("firmware update all fetched successfully")
		callCompleteListener?.onComplete(true, resultData)
	}

	override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
		Timber.i("Unable to fetch firmware update all ")
		// The error is raised on the repository before the listener hears of the failure.
		repo.setError(
			context.getString(R.string.update_failed),
			Exception(errorBody.toString()),
			ErrorShow.TOAST,
			ErrorType.ENVOY
		)

		callCompleteListener?.onComplete(false, null)
	}
}
