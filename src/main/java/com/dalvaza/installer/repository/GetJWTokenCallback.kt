package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import java.net.HttpURLConnection

import okhttp3.Headers

class GetJWTokenCallback(private val repo: ArrayBuilderRepo, private val context: Context, sysId: String) : ApiCallback<Any>() {

    override fun onError(errorCode: Int, reason: Any?, headers: Headers?) {
        repo.isLoading.value = false
        // A 401 is treated as an expired session and gets its own message; every other code gets a
        // general load failure.
        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED)
            repo.sessionIdError.value =  context.getString(R.string.array_builder_session_expired)
        else
            repo.sessionIdError.value = context.getString(R.string.could_not_load_array_builder)
    }

    override fun onSuccess(responseModel: Any?, header: Headers) {
        val responseMap = responseModel as HashMap<String, String>?
        if(responseMap?.get("manager_token") == null){
            repo.setError(context.getString(R.string.unknown_error), Exception("$responseMap"), ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
        }else{
            repo.managerToken.value = responseMap["manager_token"]
            repo.sessionId.value = responseMap["session_id"]

        }
        // Loading is cleared on both branches.
        repo.isLoading.value = false
    }
}
