/*
 * Retrofit call adapter that reports the body type for conversion and wraps each Call in
 * ApiResultCall so it yields ApiResult values.
 */
package com.dalvaza.installer.modules.network

import retrofit2.Call
import retrofit2.CallAdapter
import java.lang.reflect.Type

internal class ApiResultAdapter<T>(
    private val successType: Type
) : CallAdapter<T, Call<ApiResult<T>>> {
    override fun responseType(): Type {
        return successType
    }

    override fun adapt(call: Call<T>): Call<ApiResult<T>> {
        return ApiResultCall(call, successType)
    }
}
