/*
 * Holds an error response's status code, body and headers, with the headers kept private.
 */
package com.dalvaza.installer.modules.network

import okhttp3.Headers

data class ApiResultFailure(
    val code: Int,
    val response: Any?,
    private val headers: Headers?
)
