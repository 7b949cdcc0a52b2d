/*
 * Holds a successful response's body and headers, with the headers kept private.
 */
package com.dalvaza.installer.modules.network

import okhttp3.Headers

data class ApiResultSuccess<out T>(
    val response: T,
    private val headers: Headers
)
