/*
 * Keeps the login response that carries the session and token in process memory. When the cached
 * copy is missing, stale or a refresh is forced, it fetches a new one through OAuthApiClientHelper
 * with the email and password saved in preferences. A successful fetch stores the response and its
 * fetch time. Every failure path returns a Resource.Failure and leaves the stored values
 * untouched. clearCache resets both fields, and getSessionAndTokenFromCache reads the response
 * without any age check.
 */
package com.dalvaza.installer.model.remote

import android.content.Context
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.data.Reason
import com.dalvaza.installer.model.data.Resource
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.modules.network.ApiResult
import java.net.HttpURLConnection
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

object SessionAndTokenManager {

    /**
     * 24 hours in milliseconds, 86,400,000.
     */
    private const val SESSION_AND_TOKEN_EXPIRY_TIME = 24 * 60 * 60 * 1000L
    internal var sessionAndTokenData: LoginResponse? = null
    /**
     * 0 means never fetched. It is only read when sessionAndTokenData is non-null.
     */
    internal var sessionAndTokenFetchedTimeStamp = 0L

    /**
     * Invalid when nothing is cached or the age exceeds the limit. With a fetch at T, the check
     * returns false at exactly T+86,400,000 and true at T+86,400,001.
     */
    internal fun isSessionOrTokenInvalid(): Boolean {
        if (sessionAndTokenData != null) {
            val now = System.currentTimeMillis()
            if (now - sessionAndTokenFetchedTimeStamp > SESSION_AND_TOKEN_EXPIRY_TIME) {
                Timber.i("Session and token expired")
                return true
            }
            return false
        }
        return true
    }

    fun clearCache() {
        sessionAndTokenData = null
        sessionAndTokenFetchedTimeStamp = 0L
    }

    suspend fun getSessionAndToken(
        context: Context,
        refreshCache: Boolean = false
    ): Resource<LoginResponse> {
        // The whole check-and-fetch runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            // refreshCache skips the age check and always refetches.
            if (refreshCache || isSessionOrTokenInvalid()) {
                val pref = PreferencesManager.getInstance(context)
                // If getInstance or the call returns null, let is skipped and the code falls
                // through to the UNKNOWN failure below.
                OAuthApiClientHelper.getInstance(context)
                    ?.getJWTokenSuspend(pref?.userEmail, pref?.userPassword)?.let { apiResult ->
                        when (apiResult) {
                            is ApiResult.Success<LoginResponse> -> {
                                val suc = apiResult
                                Timber.i("Session and token fetch success")
                                // If the response is null, the cache is left null and the call
                                // returns UNKNOWN, so the next call fetches again.
                                sessionAndTokenData = suc.data.response
                                sessionAndTokenFetchedTimeStamp = System.currentTimeMillis()
                                return@withContext Resource.Success(sessionAndTokenData ?: return@withContext Resource.Failure(Reason.UNKNOWN))
                            }

                            is ApiResult.Failure<LoginResponse> -> {
                                val suc = apiResult
                                Timber.i("Session and token fetch failed ${suc.data.code}")
                                val responseBody = suc.data.response
                                if (responseBody is JSONObject) {
                                    // Reports an expired password only when the body flag is true
                                    // and the code is 401.
                                    val isPasswordExpired =
                                        responseBody.optBoolean("password_expired") && suc.data.code == HttpURLConnection.HTTP_UNAUTHORIZED
                                    if (isPasswordExpired) {
                                        return@withContext Resource.Failure(
                                            Reason.PASSWORD_EXPIRED,
                                            responseBody.optString("message"),
                                            suc.data.code
                                        )
                                    }
                                }
                                // Any other failure carries the body's "message" when the body is
                                // a JSONObject, otherwise null.
                                return@withContext Resource.Failure(
                                    Reason.UNKNOWN,
                                    (responseBody as? JSONObject)?.optString("message"),
                                    suc.data.code
                                )
                            }

                            is ApiResult.NoNetwork -> {
                                Timber.i("Session and token fetch failed - No Network")
                                return@withContext Resource.Failure(Reason.NO_NETWORK)
                            }
                        }
                    }
                return@withContext Resource.Failure(Reason.UNKNOWN)
            } else {
                // The elvis is needed because the mutable property cannot be smart-cast to
                // non-null.
                return@withContext Resource.Success(sessionAndTokenData ?: return@withContext Resource.Failure(Reason.UNKNOWN))
            }
        }
    }

    fun getSessionAndTokenFromCache(): LoginResponse? {
        return sessionAndTokenData
    }
}
