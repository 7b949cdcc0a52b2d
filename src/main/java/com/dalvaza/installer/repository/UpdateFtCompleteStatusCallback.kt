/*
 * Handles the reply to a functional-testing completion update. Errors are only logged. A
 * successful EnSystem response with a nonzero completion time is saved in preferences, keyed by
 * its system id as text.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback

import okhttp3.Headers

import timber.log.Timber

class UpdateFtCompleteStatusCallback(
    val context: Context
) : ApiCallback<Any>() {

    override fun onError(code: Int, data: Any?, headers: Headers?) {
        Timber
            .i("Functional Testing completed date update error code ${code}")
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        val response = data as EnSystem?
        Timber
            .i("Functional Testing completed date updated successfully ${response?.functionalValidationCompletedTime}")
        response?.let {
            // A zero completion time stores nothing, so any earlier saved value for that system
            // stays as it was.
            if (it.functionalValidationCompletedTime != 0L) {
                val preferencesManager =
                    PreferencesManager.getInstance(context)
                // A null preferences manager skips the save without notice.
                preferencesManager?.setLiveStatusFTCompleteStatus(it.systemId.toString(),it.functionalValidationCompletedTime)
            }
        }
    }
}
