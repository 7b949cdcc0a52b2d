/*
 * Reacts to an API call's outcome by calling setLoading on the provisioning repository on both
 * success and error, without reading the response body.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import okhttp3.ResponseBody
import java.util.ArrayList

class AcbPhaseSelectionCallback(
    private val repo: EnvoyProvisionRepo,
    context: Context,
    list: ArrayList<*>
) : ApiCallback<Any>() {
    override fun onSuccess(data: Any?, headers: Headers) {
        data as ResponseBody?
        repo.setLoading()
    }

    /**
     * The error code and body are ignored here.
     */
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        repo.setLoading()
    }
}
