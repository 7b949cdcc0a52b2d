/*
 * Fetches the ABGatedFeatures flag set from the remote API, stores it in PreferencesManager and
 * answers per-flag boolean queries from that stored copy. getOrFetchABGatingFeatures serves the
 * stored copy when present. Otherwise fetchABGatingFeatures gets a session from
 * SessionAndTokenManager, resets the shared counter and calls getAbGatingFeatures. A missing
 * session or an HTTP 401 goes through loginAndFetchABGatingFeatures and getJWToken, which request
 * a fresh session and call getAbGatingFeatures again. Results reach callers through the optional
 * CallCompleteListener, and outcomes are logged as analytics events.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.model.data.ABGatedFeatures
import com.dalvaza.installer.model.data.Resource
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import timber.log.Timber

object AbGatingManager {
    /**
     * Shared by all callers. It is incremented on each getAbGatingFeatures call and reset to 0
     * only in fetchABGatingFeatures, never on the login path. After a reset, calls 1 to 3 proceed,
     * and call 4 returns without notifying the listener.
     */
    var request = 0
    internal fun getAbGatingFeatures(
        context: Context,
        email: String?,
        sessionId: String?,
        fetchUncommissioned: Boolean?,
        callCompleteListener: CallCompleteListener<ABGatedFeatures?>?
    ) {
        // Gives up after three attempts until the counter is reset
        request++
        if (request > 3) return
        val c = OAuthApiClientHelper.getInstance(context)?.getAbGatingFeatures(
            sessionId, email,
            "3.34.3(10)"
        )
        // The callback runs asynchronously, so the method returns before any listener
        // notification.
        c?.enqueue(object : ApiCallback<ABGatedFeatures?>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("Error in AB Gating response with code $code")
                // A 401 re-logs in through getJWToken, which calls back into this method, so the
                // counter is what bounds a run of repeated 401s.
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    loginAndFetchABGatingFeatures(context, fetchUncommissioned, callCompleteListener)
                } else {
                    callCompleteListener?.onComplete(false, null)
                }
                // The error event is logged for every error code, including 401s that go on to
                // retry.
                val bundle = Bundle()
                bundle.putString("username", email)
                bundle.putString("code", code.toString())
                AnalyticsUtil.getInstance().logEvent(context, "api_gating_api_error", bundle)
            }

            override fun onSuccess(response: ABGatedFeatures?, headers: Headers) {
                // The response is stored before the listener is notified.
                PreferencesManager.getInstance(context)?.setAbGatedFeatures(response)
                // Only an explicit true triggers the token fetch; null and false skip it.
                if (fetchUncommissioned == true) {
                    EntrezTokenManager.fetchToken(context, "un-commissioned")
                }
                callCompleteListener?.onComplete(true, response)
                val bundle = Bundle()
                Timber.i("AB Gating fetched")
                bundle.putString("username", email)
                AnalyticsUtil.getInstance().logEvent(context, "ab_gating_api_success", bundle)
            }
        })
    }

    fun getOrFetchABGatingFeatures(
        context: Context?,
        fetchUncommissioned: Boolean? = false,
        callCompleteListener: CallCompleteListener<ABGatedFeatures?>? = null
    ) {
        // A non-null cached value returns at once, with no network call, and leaves the counter
        // untouched.
        val abGatedFeatures = PreferencesManager.getInstance(context)?.abGatedFeatures
        if (abGatedFeatures != null) {
            callCompleteListener?.onComplete(true, abGatedFeatures)
            return
        }
        fetchABGatingFeatures(context, fetchUncommissioned, callCompleteListener)
    }

    internal fun loginAndFetchABGatingFeatures(
        context: Context?,
        fetchUncommissioned: Boolean?,
        callCompleteListener: CallCompleteListener<ABGatedFeatures?>?
    ) {
        if (context == null) return
        val preferencesManager = PreferencesManager.getInstance(context) ?: return
        getJWToken(context, preferencesManager.userEmail, fetchUncommissioned, callCompleteListener)

    }

    fun fetchABGatingFeatures(
        context: Context?,
        fetchUncommissioned: Boolean? = false,
        callCompleteListener: CallCompleteListener<ABGatedFeatures?>? = null
    ) {
        if (context == null) return
        val preferencesManager = PreferencesManager.getInstance(context) ?: return
        val email = preferencesManager.userEmail
        // Each call starts a new scope on the main dispatcher, so the caller cannot cancel the
        // work.
        CoroutineScope(Dispatchers.Main).launch {
            val responseData = SessionAndTokenManager.getSessionAndToken(context)
            // The counter is reset here so each top-level fetch gets a fresh set of three
            // attempts.
            request = 0
            // A null data object, a null sessionId and an empty sessionId all take the login
            // branch.
            if (responseData.data?.sessionId?.isNotEmpty() == true) {
                getAbGatingFeatures(
                    context, email,
                    responseData.data.sessionId,
                    fetchUncommissioned,
                    callCompleteListener
                )
            } else {
                // This branch passes true for fetchUncommissioned whatever the caller supplied.
                loginAndFetchABGatingFeatures(context, true, callCompleteListener)
            }
        }
    }

    /**
     * Reads the cached features as a JSON object and returns the named key as a boolean. Example:
     * with cached {"x":true}, type "x" gives true and type "y" gives false. It is also false with
     * no context or no cache.
     */
    fun isAbGatedFor(context: Context?, type: String): Boolean {
        if(context == null) return false
        return PreferencesManager.getInstance(context)?.abGatedFeatures?.toJsonObject()?.let {
            if (it.has(type)) {
                it.get(type)?.asBoolean
            } else false
        } ?: false
    }

    private fun getJWToken(
        context: Context,
        email: String?,
        fetchUncommissioned: Boolean?,
        callCompleteListener: CallCompleteListener<ABGatedFeatures?>?,
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            // Called with true here, unlike in fetchABGatingFeatures, on the path taken after a
            // missing session or a 401.
            val responseData = SessionAndTokenManager.getSessionAndToken(context, true)
            // On Failure the listener is told false and no fetch is attempted.
            if (responseData is Resource.Failure) {
                Timber.i("Login Json Failure - ${responseData.code}")
                val bundle = Bundle()
                bundle.putString("username", email)
                bundle.putString("code", responseData.code.toString())
                AnalyticsUtil.getInstance().logEvent(context, "jw_login_error", bundle)
                callCompleteListener?.onComplete(false, null)

            } else if (responseData is Resource.Success<*>) {
                // A missing sessionId is sent as an empty string rather than stopping.
                getAbGatingFeatures(
                    context, email,
                    responseData.data?.sessionId ?: "",
                    fetchUncommissioned,
                    callCompleteListener
                )
                // Logged right after the request is enqueued, not after it completes.
                val cleverTapSuccess = SystemHelpers.createStringBundle("session_id", email)
                AnalyticsUtil.getInstance().logEvent(context, "jw_login_success", cleverTapSuccess)

            }
        }
    }
}
