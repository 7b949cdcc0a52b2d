package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.data.envoy.AccessEmailResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.google.gson.Gson
import com.google.gson.JsonParseException

import okhttp3.Headers

import timber.log.Timber

class SendSystemAccessMailCallback(
    val repo: SystemStatusRepo,
    context: Context,
    systemId: Long?
) : ApiCallback<Any>() {

    /**
     * An error body is parsed as JSON so its message can be shown; a body that does not parse
     * shows no message.
     */
    override fun onError(code: Int, data: Any?, headers: Headers?) {
        Timber
            .i("sendSystemAccessMailRequest - error : $data")
        data?.let {
            try {
                val response: AccessEmailResponse = Gson().fromJson(it.toString(),
                    AccessEmailResponse::class.java)
                repo.systemAccessEmailResponse.value = response.message
            } catch (e: JsonParseException) {
                Timber.e(e)
            }
        }
        // Loading is cleared with or without error data.
        repo.isLoading.value = false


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
