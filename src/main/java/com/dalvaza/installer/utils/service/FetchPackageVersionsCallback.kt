/*
 * Turns the package versions API callback into a coroutine result. The raw response body is read
 * as XML with the Simple XML Persister into an EnvoyPackageVersionsResponse. Each callback resumes
 * the coroutine once: with the parsed object on success, or with null on a parse or network
 * failure.
 */
package com.dalvaza.installer.utils.service

import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.model.remote.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import okhttp3.Headers
import okhttp3.ResponseBody
import org.simpleframework.xml.core.Persister
import timber.log.Timber

class FetchPackageVersionsCallback(
    private val continuation: Continuation<EnvoyPackageVersionsResponse?>
) : ApiCallback<ResponseBody>() {
    override fun onSuccess(response: ResponseBody?, headers: Headers) {
        val body = response
        val serializer = Persister()
        // Persister parses the body as XML; a null body passes a null stream, and a parse
        // failure resumes the continuation with null.
        val packageVersions: EnvoyPackageVersionsResponse? = try {
            serializer.read(EnvoyPackageVersionsResponse::class.java, body?.byteStream())
        } catch (e: Exception) {
            Timber.i("Firmware Download -- Failed to parse Package Versions -> $e")
            null
        }
        continuation.resume(packageVersions)
    }

    /**
     * Network failures are logged and reported to the caller the same way as parse failures.
     */
    override fun onError(responseCode: Int, error: Any?, headers: Headers?) {
        Timber.i("Firmware Download -- Failed to fetch Package Versions -> $error")
        continuation.resume(null)
    }
}
