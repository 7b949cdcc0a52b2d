/*
 * Resumes a suspended coroutine with the string "success" when the call succeeded, and with null
 * otherwise. A non-null response of another type throws at the cast before that happens.
 */
package com.dalvaza.installer.utils.service

import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.utils.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FetchAppVersionsCallback<T>(
    private val continuation: Continuation<String?>
) : CallCompleteListener<Any?> {

    override fun onComplete(isSuccess: Boolean, response: Any?) {
        val packageVersions = response as EnvoyPackageVersionsResponse?
        continuation.resume((if (isSuccess) "success" else null))
    }
}
