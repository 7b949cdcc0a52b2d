/*
 * Reports whether a phase selection reached the envoy by setting repo.phaseSentToEnvoy. A null
 * success body leaves that value untouched and sets errorText instead.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import okhttp3.ResponseBody

class PhaseSelectionCallback(
    private val repo: EnvoyDeviceDetailRepo,
    private val context: Context
) :
    ApiCallback<Any>() {
    override fun onSuccess(data: Any?, headers: Headers) {
        // The cast is unchecked. Only null versus non-null is tested, and the body's content is
        // never read.
        val responseBody = data as ResponseBody?
        if (responseBody == null) {
            // Fills in unknown_error only when no error text is set yet, so an earlier message is
            // kept.
            if (repo.errorText.value == null) {
                repo.errorText.value = context.getString(R.string.unknown_error)
            }
        } else {
            repo.phaseSentToEnvoy.value = true
        }

    }

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        // The error code and payload are ignored. Neither errorText nor setLoading is touched on
        // this path.
        repo.phaseSentToEnvoy.value = false
    }
}
