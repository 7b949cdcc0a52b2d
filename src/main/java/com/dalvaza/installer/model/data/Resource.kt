/*
 * Wraps a result as success, failure or loading, so callers branch on the subclass and then read
 * data or the error fields.
 */
package com.dalvaza.installer.model.data

sealed class Resource<T>(val data: T?, val reason: Reason?, val message: String?, val code: Int?) {
    class Success<T>(data: T) : Resource<T>(data = data, reason = null, message = null, code = null)
    /**
     * A Failure always has a Reason, while its message and code are optional and its data is null.
     */
    class Failure<T>(reason: Reason, message: String? = null, code: Int? = null) :
        Resource<T>(data = null, reason = reason, message = message, code = code)

    /**
     * Loading carries no fields at all.
     */
    class Loading<T> : Resource<T>(data = null, reason = null, message = null, code = null)
}
