package com.dalvaza.installer.utils.service

import android.content.Context
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * The answer of the sign-in for a web session: the completion gets whether it worked and the
 * session id.
 */
class WebSessionLoginCallback(
    private val completion: (Boolean, String?) -> Unit,
    private val context: Context,
) : Callback<HashMap<String, String>> {

    override fun onResponse(call: Call<HashMap<String, String>>, response: Response<HashMap<String, String>>) {
        val sessionId = response.body()?.get("session_id")
        completion(response.isSuccessful && sessionId != null, sessionId)
    }

    override fun onFailure(call: Call<HashMap<String, String>>, t: Throwable) {
        Timber.e(t, "Web session sign-in failed")
        completion(false, null)
    }
}
