/*
 * Applies the envoy summary reply to EnvoyDetailRepo. The full summary goes to envoySummery and
 * the entry for the selected envoy goes to envoySummaryInfo, while any error shows the generic
 * unknown_error text.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.text.TextUtils
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.EnvoySummery
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers

class EnvoySummeryCallback(private val repo: EnvoyDetailRepo, private val context: Context, systemId: Long) : ApiCallback<Any>() {
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        repo.setLoading()
        repo.errorText.value = context.getString(R.string.unknown_error)
    }

    override fun onSuccess(payload: Any?, headers: Headers) {
        val envoySummery = payload as EnvoySummery?
        envoySummery?.envoyInfo?.forEach { envoyInfo ->
            if (TextUtils.equals(envoyInfo.serialNumber, repo.selectedEnvoy?.serialNumber)) {repo.envoySummaryInfo.value = envoyInfo }
        }
        repo.envoySummery.value = envoySummery
        repo.setLoading()
    }

}
