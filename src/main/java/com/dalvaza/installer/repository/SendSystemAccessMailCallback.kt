package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.data.envoy.AccessEmailResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.google.gson.Gson

import okhttp3.Headers

import timber.log.Timber

class SendSystemAccessMailCallback(
    val repo: SystemStatusRepo,
    context: Context,
    systemId: Long?
) : ApiCallback<Any>() {

    /**
     * An error body is parsed as JSON so its message can be shown; a malformed body makes Gson
     * throw.
     */
    override fun onError(code: Int, data: Any?, headers: Headers?) {
        Timber
            .i("sendSystemAccessMailRequest - error : $data")
        data?.let {
            val response: AccessEmailResponse = Gson().fromJson(it.toString(),
                AccessEmailResponse::class.java)
            repo.systemAccessEmailResponse.value = response.message
            // Loading is only cleared when error data exists, so a null body leaves the loading
            // flag as it is.
            repo.isLoading.value = false
        }


    }

    override fun onSuccess(data: Any?, headers: Headers) {
        val response = data as AccessEmailResponse?
        response?.let {
            Timber
                .i("Send System Access Mail response : ${it.message}")
            repo.systemAccessEmailResponse.value = response.message
        }
        // Loading is cleared even when the response is null.
        repo.isLoading.value = false
    }

}
