/*
 * Adds authentication to each outgoing OkHttp request, using either the stored Entrez session
 * cookie or the bearer token given to the constructor.
 */
package com.dalvaza.installer.model.remote

import android.content.Context
import com.dalvaza.installer.model.local.preference.PreferencesManager
import okhttp3.Interceptor
import okhttp3.Response

class EntrezRequestInterceptor(
    private val mContext: Context,
    private val token: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()

        val sessionId = PreferencesManager.getInstance(mContext)?.sessionIdEntrez
        // With no saved session the request carries "Bearer <token>" and no cookie; with a saved
        // session it carries only the Cookie header, so the token is not sent.
        if (sessionId == null) {
            requestBuilder.header(
                "Authorization",
                "Bearer $token"
            ).method(originalRequest.method, originalRequest.body)
        } else {
            requestBuilder.addHeader("Cookie", sessionId)
        }

        return chain.proceed(requestBuilder.build())
    }
}
