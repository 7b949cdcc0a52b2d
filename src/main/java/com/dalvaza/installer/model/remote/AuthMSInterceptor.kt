/*
 * Works as an OkHttp interceptor that reacts to a 403 by getting a fresh OAuth2 access token and
 * retrying the request with a Bearer header. intercept first runs the request. It then calls
 * validateRefreshToken, which checks the stored refresh token with JWTUtil. If the token has
 * expired, it asks for new tokens with a password grant; otherwise it uses a refresh-token grant.
 * Both token calls run synchronously with execute() on the interceptor's thread. On success the
 * listener calls getUpdatedHeaderForSuccessResponse, which saves the tokens in PreferencesManager,
 * closes the 403 response and runs the request again. The listener also writes the new response
 * back into original, which intercept returns.
 */
package com.dalvaza.installer.model.remote

import android.content.Context

import com.dalvaza.installer.model.data.OAuth2AccessToken
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.JWTUtil

import java.io.IOException
import java.net.HttpURLConnection

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response

import retrofit2.Call

import timber.log.Timber

/**
 * mContext is used only to reach the PreferencesManager and OAuthApiClientHelper instances.
 */
class AuthMSInterceptor(private val mContext: Context) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // Declared var because the listener callbacks replace it with the retried response.
        var original = chain.proceed(chain.request())

        // Only a 403 starts a token refresh; every other response is passed through untouched.
        if (original.code == 403) {
            // If the response already has a prior response, the count is 2 or more, and the 403 is
            // returned without another token request.
            if (responseCount(original) >= 2) {
                return original
            }
            // If the OAuth client is null, the ?. calls never run, and the callbacks fall back to
            // the 403 response.
            val apiClient = OAuthApiClientHelper.getInstance(mContext)
            val preferencesManager = PreferencesManager.getInstance(mContext)
            // Without a PreferencesManager, no token can be read or stored, so the 403 is returned
            // unchanged.
            if (preferencesManager != null) {
                // A retried response produced inside the listener is stored in original, so the
                // final return passes it on.
                validateRefreshToken(apiClient, preferencesManager.oAuth2RefreshToken, preferencesManager.environment.oAuth2Key, object : RefreshTokenValidateListener {
                    override fun currentRefreshTokenIsValid(): Response {
                        Timber.d("currentRefreshTokenIsValid.get access token[grant type - refresh token] and send new access token in header")
                        // Uses the refresh_token grant with the stored key, email, password and
                        // refresh token.
                        val call = apiClient?.refreshOAuth2AccessToken(
                            preferencesManager.environment.oAuth2Key,
                            preferencesManager.userEmail, preferencesManager.userPassword, preferencesManager.oAuth2RefreshToken, "refresh_token")
                        try {
                            val res = call?.execute()
                            // Only an HTTP 200 with a non-null body leads to a retry; any other
                            // code, an empty body or an IOException returns the 403. Other
                            // exceptions are not caught here and propagate out of intercept.
                            if (res?.code() == HttpURLConnection.HTTP_OK) {
                                val accessToken = res.body()
                                if (accessToken != null) {
                                    return getUpdatedHeaderForSuccessResponse(chain, original, accessToken).also { original = it }
                                }
                            }
                        } catch (e: IOException) {
                            return original
                        }
                        return original
                    }

                    override fun newRefreshTokenFetchFailed(): Response {
                        Timber.d("newRefreshTokenFetchFailed..send original request header")
                        return original
                    }

                    override fun newRefreshTokenFetchSuccess(response: OAuth2AccessToken): Response {
                        Timber.d("newRefreshTokenFetchSuccess.. send new access token in header ")
                        return getUpdatedHeaderForSuccessResponse(chain, original, response).also { original = it }
                    }
                })
            }
        }
        return original
    }

    /**
     *  Set header and proceed with new request
     */
    fun getUpdatedHeaderForSuccessResponse(chain: Interceptor.Chain, original: Response, accessToken: OAuth2AccessToken?): Response {
        // With no token, there is nothing to put in the header, so no retry is made.
        if (accessToken != null) {
            try {
                val preferencesManager = PreferencesManager.getInstance(mContext)
                preferencesManager?.setOAuth2hToken(accessToken.getTokenType(), accessToken.getAccessToken(), accessToken.getRefreshToken(), accessToken.getUserId())
                val request = chain.request()
                val requestBuilder = request.newBuilder()
                // header() replaces any existing Authorization value, and method() keeps the
                // original verb and body for the retry.
                requestBuilder.header("Authorization", "Bearer ${accessToken.getAccessToken()}").method(request.method, request.body)
                // Releases the 403 response before the chain is asked for a second response.
                original.close()
                return chain.proceed(requestBuilder.build())
            } catch (e: Exception) {
                Timber.e("getUpdatedHeaderForSuccessResponse Exception")
                return original
            }
        } else {
            return original
        }
    }


    /**
     *  check response count
     */
    private fun responseCount(response: Response?): Int {
        // Counting starts at 1 for the response itself; a response with one prior response whose
        // own prior is null yields 2.
        var result = 1
        var priorResponse = response?.priorResponse
        while (priorResponse != null) {
            result++
            priorResponse = priorResponse.priorResponse
        }
        return result
    }

    private fun validateRefreshToken(apiClient: OAuthApiClientHelper.OAuthApiClient?, oAuth2RefreshToken: String?, application_id: String?, refreshTokenValidateListener: RefreshTokenValidateListener) {
        val isRefreshTokenExpired = JWTUtil.isAuthTokenExpired(oAuth2RefreshToken.orEmpty())

        if (isRefreshTokenExpired) {
            Timber.d("refreshToken has expired, so getting both(accessToken & refreshToken)")

            val pManager = PreferencesManager.getInstance(mContext)
            val email = pManager?.userEmail
            val password = pManager?.userPassword
            val call: Call<OAuth2AccessToken>?

            if (email == null || password == null) {
                Timber.d("email or password is null..")

                refreshTokenValidateListener.newRefreshTokenFetchFailed()
                return
            }

            Timber.d("call OAuth2AccessToken with password.. ")
            // With an expired refresh token, a new token is requested by password grant. It runs
            // synchronously on the interceptor's thread, so the result arrives before it returns.
            call = apiClient?.getOAuth2AccessToken(application_id.orEmpty(), email, password, "password")
            try {
                val res = call?.execute()
                // A successful call with a null body triggers no callback at all, so the caller
                // keeps the 403.
                if (res != null && res.isSuccessful) {
                    val body = res.body()
                    if (body != null) {
                        refreshTokenValidateListener.newRefreshTokenFetchSuccess(body)
                    }
                } else {
                    Timber.d("OAuth2AccessToken on refresh token expiry - api error")
                    refreshTokenValidateListener.newRefreshTokenFetchFailed()
                }
            } catch (e: IOException) {
                Timber.d("OAuth2AccessToken on refresh token expiry - api error")
                refreshTokenValidateListener.newRefreshTokenFetchFailed()
            }
        } else {
            refreshTokenValidateListener.currentRefreshTokenIsValid()
        }
    }


    /**
     * The Response each callback returns is ignored by validateRefreshToken; results reach
     * intercept only because the implementation reassigns original.
     */
    interface RefreshTokenValidateListener {
        fun newRefreshTokenFetchSuccess(response: OAuth2AccessToken): Response
        fun newRefreshTokenFetchFailed(): Response
        fun currentRefreshTokenIsValid(): Response

    }
}
