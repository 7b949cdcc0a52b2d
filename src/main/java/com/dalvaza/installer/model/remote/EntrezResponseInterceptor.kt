package com.dalvaza.installer.model.remote

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import java.net.HttpURLConnection
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class EntrezResponseInterceptor(private val mContext: Context, private val token: String) :
    Interceptor {
    /**
     * On a 401 a cookie-based request is retried once with the bearer token; a token-based 401 is
     * reported and returned as is.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())

        //Handle Session and Jwt token failure
        val isAuthFailed = response.code == HttpURLConnection.HTTP_UNAUTHORIZED

        if (isAuthFailed) {
            // Checks the request that reached the server, since a cookie in it means the session
            // expired rather than the token.
            if (response.request.headers("Cookie").isNotEmpty()) {
                //Remove Expired Session Cookie
                PreferencesManager.getInstance(mContext)?.sessionIdEntrez = null

                // Create new request with old request and add new Token
                val originalRequest = chain.request()
                val requestBuilder = originalRequest.newBuilder()
                // Without this removal the retry could still carry the stale cookie.
                requestBuilder.removeHeader("Cookie")
                requestBuilder.header(
                    "Authorization",
                    "Bearer $token"
                ).method(originalRequest.method, originalRequest.body)

                // The failed response must be closed before proceeding again, or its connection is
                // leaked.
                response.close()
                // The retry's response goes through the Set-Cookie capture below, and a second 401
                // on it is reported as a token expiry.
                response = chain.proceed(requestBuilder.build())
                if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    authMSTokenExpiry(response.request.url)
                }
            } else { //Means Entrez Token is expired
                authMSTokenExpiry(response.request.url)
            }
        }

        // Any Set-Cookie containing "session" replaces the stored value; with several matches the
        // last one wins.
        if (response.headers("Set-Cookie").isNotEmpty()) {
            //Looping for Multiple Cookies may contain Session and XSRF-TOKEN separate cookies
            for (cookie in response.headers("Set-Cookie")) {
                if (cookie.contains("session")) {
                    PreferencesManager.getInstance(mContext)?.sessionIdEntrez = cookie
                }
            }
        }

        return response
    }

    /**
     * Marks the connected envoy serial as "NA" and warns the user that the Entrez token is
     * invalid.
     */
    private fun authMSTokenExpiry(url: HttpUrl) {
        SiteDataManager.getInstance().apModeEnvoySN = "NA"
        // No toast for the devs and info.xml requests
        if (url.pathSegments.last() != "devs" && url.pathSegments.last() != "info.xml") {
            Utility.showToastAnywhere(
                mContext,
                mContext.getString(R.string.invalid_entrez_token)
            )
        }
    }
}
