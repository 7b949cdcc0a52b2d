/*
 * Passes each request on unchanged, then logs a Timber performance line and an analytics event for
 * every response. Unsuccessful responses other than 301 also log the IP address and a server
 * error. They capture activation logs only for a site-level URL with a listed code and no ignored
 * path. Exceptions from chain.proceed propagate before any logging.
 */
package com.dalvaza.installer.model.remote.intercepter

import android.content.Context
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.GoogleAnalyticsLogger
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.logging.LogUtils
import java.net.HttpURLConnection
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

class ErrorInterceptor(private val mContext: Context) : Interceptor {
    companion object {
        const val API_ERROR = "API Error"
        /**
         * Digits, possibly none, must follow /systems/ and then a ? or /, so ".../systems/12/x"
         * and ".../systems/12/" match but ".../systems/12" does not; the next two patterns share
         * this shape.
         */
        private const val SITE_LEVEL_SYSTEMS_API_REGEX = "^.*/systems/[0-9]*[?/].*$"
        private const val SITE_LEVEL_ACTIVATIONS_API_REGEX = "^.*/activations/[0-9]*[?/].*$"
        private const val SITE_LEVEL_GRID_PROFILE_API_REGEX =
            "^.*/grid_profiles/report/[0-9]*[?/].*$"

        private const val ENVOY_API_REGEX =
            ".*/(\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b)/.*$"
        /**
         * Only these codes lead to activation log capture; 403 or 503 do not.
         */
        val API_ERROR_CODES = arrayOf(401, 422, 404, 500)
        /**
         * Matched as substrings of the whole URL, so ".../ivp/meters/readings" is ignored as well.
         */
        val apiToIgnore =
            arrayListOf("ivp/ensemble/relay", "ivp/livedata/status", "ivp/zb/pairing_status", "ivp/firmware_manager/state", "ivp/meters")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // try the request
        val response = chain.proceed(request)
        // Spans from request headers sent to response headers received, so reading the body is not
        // counted.
        val timeConsumed = getNetworkCallTimeInMilliseconds(
            response.sentRequestAtMillis,
            response.receivedResponseAtMillis
        )
        // Produces e.g. "#apiPerformanceLog: | |GET|/ivp/meters |200 | 35" for a 35 ms call.
        Timber.i(
            "#apiPerformanceLog: " + "| |${request.method}|" +
                getUrlWithoutIpInfo(request.url.toString()) + " |" + response.code + " | " + timeConsumed
        )
        GoogleAnalyticsLogger.instance
            .logEnvoyApiToGA(mContext, request, response, timeConsumed)
        // isSuccessful covers 200 to 299 only, so 302 or 304 still take this path.
        if (!response.isSuccessful && response.code != HttpURLConnection.HTTP_MOVED_PERM) {
            LogUtils.logIpAddress()
            var ignore = false
            // The lambda returns true once a path matches, so any stops there with ignore already
            // set.
            apiToIgnore.any {
                if (request.url.toString().contains(it)) {
                    ignore = true
                }
                ignore
            }
            if (isSiteLevelAPI(request.url.toString())
                && shouldCaptureFailure(response.code)
                && !ignore
            ) {
                ActivationLogUtils.captureFailureActivationLogsForAPI(mContext, request, response)
            }
            Utility.logServerError(mContext, request.url.toString(), response.code)
        }
        return response
    }

    private fun getUrlWithoutIpInfo(originalUrl: String): String {
        // this logic is to remove http, https and ip from the url so that the string will look shorter
        val httpUrl = originalUrl.replace("https://", "")
            .replace("http://", "")
        var startIndex = -1
        for (index in httpUrl.indices) {
            if (httpUrl[index] == '/') {
                startIndex = index
                break
            }
        }
        var endIndex = -1
        for (index in httpUrl.indices) {
            if (httpUrl[index] == '?') {
                endIndex = index
                break
            }
        }
        if (endIndex == -1) {
            endIndex = httpUrl.length
        }
        return if (startIndex != -1) {
            httpUrl.substring(startIndex, endIndex)
        } else {
            originalUrl
        }
    }

    fun isSiteLevelAPI(url: String): Boolean {
        return url.matches(SITE_LEVEL_SYSTEMS_API_REGEX.toRegex()) ||
            url.matches(SITE_LEVEL_ACTIVATIONS_API_REGEX.toRegex()) ||
            url.matches(SITE_LEVEL_GRID_PROFILE_API_REGEX.toRegex()) ||
            url.matches(ENVOY_API_REGEX.toRegex())
    }

    fun getNetworkCallTimeInMilliseconds(requestTimestamp: Long, responseTimestamp: Long): Long {
        return responseTimestamp - requestTimestamp
    }

    fun shouldCaptureFailure(responseCode: Int): Boolean {
        return API_ERROR_CODES.contains(responseCode)
    }
}
