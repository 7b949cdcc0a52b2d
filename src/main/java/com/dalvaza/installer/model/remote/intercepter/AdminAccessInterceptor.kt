package com.dalvaza.installer.model.remote.intercepter

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Added when the developer setting "view admin systems" is on: marks each cloud request as made
 * with admin access, so the server answers with the systems an admin may see.
 */
class AdminAccessInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val adminRequest = chain.request().newBuilder()
            .header("HTTP-ADMIN-ACCESS", "true")
            .build()
        return chain.proceed(adminRequest)
    }
}
