/*
 * Rewrites each request URL to carry the device language and a fixed source tag, then continues
 * the chain with the new request.
 */
package com.dalvaza.installer.model.remote.intercepter

import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

class LocalizationInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // addQueryParameter appends rather than replaces, so a URL already holding "locale" ends
        // up with two values.
        val intUrl = originalRequest.url.newBuilder().addQueryParameter("locale", Locale.getDefault().language).build()
        val newUrl = intUrl.newBuilder().addQueryParameter("src", "itk_android").build()
        val newRequest = originalRequest.newBuilder().url(newUrl).build()
        return chain.proceed(newRequest)
    }
}
