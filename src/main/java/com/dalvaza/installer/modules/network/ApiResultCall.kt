package com.dalvaza.installer.modules.network

import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.reflect.Type

/**
 * Transforms [Response] of type [T] to [ApiResult]<[T]>.
 */
class ApiResultCall<T>(
    private val delegate: Call<T>,
    private val successType: Type
) : Call<ApiResult<T>> {
    override fun enqueue(callback: Callback<ApiResult<T>>) {
        // Each outcome is wrapped in Response.success, so the callback's onFailure is never
        // invoked here.
        delegate.enqueue(object : ApiCallback<T>(true) {
            /**
             * Called when the API call is successful.
             *
             * @param data Data from [Response].
             * @param headers Returned headers.
             */
            override fun onSuccess(data: T?, headers: Headers) {
                @Suppress("UNCHECKED_CAST")
                val apiSuccess = ApiResultSuccess(data as T, headers)
                callback.onResponse(
                    this@ApiResultCall,
                    Response.success(ApiResult.Success(apiSuccess))
                )
            }

            /**
             * Called when the API response is not correct.
             *
             * @param responseCode Response code.
             * @param errorBody Response content or null.
             * @param headers Returned headers or null.
             */
            override fun onError(responseCode: Int, errorBody: Any?, headers: Headers?) {
                val apiFailure = ApiResultFailure(responseCode, errorBody, headers)
                callback.onResponse(
                    this@ApiResultCall,
                    Response.success(ApiResult.Failure(apiFailure))
                )
            }

            /**
             * Called when no network is available.
             */
            override fun onNoNetwork() {
                callback.onResponse(
                    this@ApiResultCall,
                    Response.success(ApiResult.NoNetwork)
                )
            }
        })
    }

    override fun isExecuted(): Boolean {
        return delegate.isExecuted
    }

    /**
     * Cloning wraps a clone of the delegate so the copy can be enqueued independently.
     */
    override fun clone(): Call<ApiResult<T>> {
        return ApiResultCall(delegate.clone(), successType)
    }

    override fun isCanceled(): Boolean {
        return delegate.isCanceled
    }

    override fun cancel() {
        delegate.cancel()
    }

    override fun request(): Request {
        return delegate.request()
    }

    /**
     * Only asynchronous enqueue is supported; synchronous execution always throws.
     */
    override fun execute(): Response<ApiResult<T>> {
        throw UnsupportedOperationException("ApiResultCall doesn't support execute")
    }

    override fun timeout(): Timeout {
        return delegate.timeout()
    }
}
