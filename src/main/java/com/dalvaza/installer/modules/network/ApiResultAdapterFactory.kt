package com.dalvaza.installer.modules.network

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets Retrofit interfaces return Call<ApiResult<T>> (and suspend functions ApiResult<T>): the
 * call is answered through ApiResultCall with Success, Failure or NoNetwork. Other return types
 * are left to the other adapters.
 */
class ApiResultAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) return null
        val callType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(callType) != ApiResult::class.java) return null
        val resultType = getParameterUpperBound(0, callType as ParameterizedType)
        return ApiResultAdapter<Any>(resultType)
    }
}
