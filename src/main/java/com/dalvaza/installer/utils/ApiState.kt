/*
 * Wraps one API result as a status, optional data and message, an ApiKeys tag for the call, and a
 * loading flag; the companion factories fill these in for each status.
 */
package com.dalvaza.installer.utils

/*
* This is wrapper class to handle the different state.
* */
data class ApiState<out T>(
    val status: ApiStatus, val data: T?, val message: String?,
    val key: ApiKeys,
    val isLoading: Boolean = false
) {

    companion object {
        fun <T> loading(
            isLoading: Boolean, key: ApiKeys = ApiKeys.NONE,
            message: String = "", data: T? = null
        ): ApiState<T> {
            return ApiState(ApiStatus.LOADING, data, message, key, isLoading)
        }

        fun <T> success(data: T?, key: ApiKeys = ApiKeys.NONE, message: String = ""): ApiState<T> {
            return ApiState(ApiStatus.SUCCESS, data, message, key)
        }

        fun <T> error(message: String, data: T? = null, key: ApiKeys = ApiKeys.NONE): ApiState<T> {
            return ApiState(ApiStatus.ERROR, data, message, key)
        }

        /**
         * Unlike the other factories, none leaves the message null rather than empty.
         */
        fun <T> none(): ApiState<T> {
            return ApiState(ApiStatus.NONE, null, null, ApiKeys.NONE)
        }
    }
}
