/*
 * Adds the configured secondary email as an HTTP-LOGIN-USEREMAIL header to each request, or
 * forwards the request untouched when no email was given.
 */
package com.dalvaza.installer.model.remote.intercepter

import okhttp3.Interceptor
import okhttp3.Response

class SecondaryLoginInterceptor(private val secondaryEmailId: String?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val userName = secondaryEmailId

        val secondaryAssociatedRequest = userName?.let {
            originalRequest.newBuilder()
                .header("HTTP-LOGIN-USEREMAIL", it)
                .build()
        }
        // let yields null for a null email, so the elvis falls back.
        val newRequest = secondaryAssociatedRequest ?: originalRequest
        return chain.proceed(newRequest)
    }
}
