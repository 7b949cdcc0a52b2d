/*
 * Models a call outcome as success with data, failure with a code and body, or no network, and
 * getOrNull returns only success data.
 */
package com.dalvaza.installer.modules.network

sealed class ApiResult<out T> {
    data class Success<out T>(val data: ApiResultSuccess<T>) : ApiResult<T>()
    data class Failure<out T>(val data: ApiResultFailure) : ApiResult<T>()
    object NoNetwork : ApiResult<Nothing>()

    val isSuccess: Boolean
        get() = this is Success<*>
}

fun <T> ApiResult<out T>.getOrNull(): T? = when (this) {
    is ApiResult.Success -> data.response
    else -> null
}
