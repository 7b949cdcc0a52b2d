package com.dalvaza.installer.model.remote.intercepter

import android.content.Context
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import java.io.IOException
import java.net.HttpURLConnection

class OAuth2Authenticator(private val mContext: Context) : Authenticator {

    /**
     * Gets the number of previous authentication tries.
     *
     * @param response Sent response.
     *
     * @return Number of previous authentication tries. If response is null
     * returns 1.
     */
    private fun responseCount(response: Response?): Int {
        var response = response
        var res = 1
        // Counts this response plus each prior one; a first 401 yields 1.
        while (response?.priorResponse != null) {
            res++
            response = response.priorResponse
        }
        return res
    }

    /**
     * Called when the request could not be authenticated by the remote server.
     * Returns null to don't attempt to authenticate. This authenticator tries to
     * refresh the tokens and retry the request with the new ones.
     *
     * @param route Route.
     * @param response Sent response.
     *
     * @return Authenticated request data.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        // A response chain of two or more means a refreshed token was already tried once, so the
        // caller gets the failed response instead of looping.
        if (this.responseCount(response) >= 2) {
            return null
        }
        val apiClient =
            OAuthApiClientHelper.getInstance(mContext)
        val preferences =
            PreferencesManager.getInstance(mContext)
        if (preferences == null) {
            return null
        }
        // When no API client exists the call is null and the refresh is skipped, which returns
        // null below.
        val call = apiClient?.refreshOAuth2AccessToken(
            preferences.environment.oAuth2Key,
            preferences.userEmail,
            preferences.userPassword,
            preferences.oAuth2RefreshToken,
            "refresh_token"
        )
        return try {
            val refreshResponse = call?.execute()
            if (refreshResponse?.code() == HttpURLConnection.HTTP_OK) {
                val oAuth2AccessToken = refreshResponse.body()
                if (oAuth2AccessToken != null) {
                    val pm =
                        PreferencesManager.getInstance(mContext)
                    // The new tokens are saved before retrying, so later requests built by the
                    // interceptor use them.
                    pm?.setOAuth2hToken(
                        oAuth2AccessToken.tokenType,
                        oAuth2AccessToken.accessToken,
                        oAuth2AccessToken.refreshToken, oAuth2AccessToken.userId
                    )
                    val newToken =
                        oAuth2AccessToken.tokenType + " " + oAuth2AccessToken.accessToken
                    // Retries the failed request with only the Authorization header replaced, e.g.
                    // "Bearer abc123".
                    return response.request.newBuilder().header("Authorization", newToken)
                        .build()
                }
                null
            } else {
                null
            }
        } catch (e: IOException) {
            null
        }
    }
}
