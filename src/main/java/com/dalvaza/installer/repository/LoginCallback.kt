/*
 * Handles the first login step, whose successful response is a form-encoded OAuth 1 token body.
 * The body is parsed into name/value pairs, then a second, OAuth 2 password-grant request is sent,
 * and its callback finishes the login. Both outcomes are logged to analytics with the username.
 * Loading is cleared here on error, but on success it stays set until OAuth2LoginCallback runs.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle

import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.analytics.AnalyticsUtil

import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.LinkedHashMap

import okhttp3.Credentials
import okhttp3.Headers
import okhttp3.ResponseBody

import org.json.JSONObject

class LoginCallback(
    private val loginRepo: LoginRepo,
    private val context: Context,
    private val email: String, private val password: String
) : ApiCallback<Any>() {

    override fun onError(responseCode: Int, errorBody: Any?, headers: Headers?) {
        loginRepo.isLoading.value = false
        val params = Bundle()
        params.putString("username", email)
        params.putString("code", responseCode.toString())
        AnalyticsUtil.getInstance()
            .logEvent(context, "login_error", params)

        // A JSON error body with a "message" array puts its first entry in loginError; a JSON body
        // without "message" sets no error text, and any other body shows the generic error.
        if (errorBody is JSONObject) {
            if (errorBody.has("message")) {
                loginRepo.loginError.value =
                    errorBody.optJSONArray("message").get(0).toString()
            }
        } else {
            loginRepo.errorText.value = context.getString(R.string.unknown_error)
        }
    }

    override fun onSuccess(response: Any?, headers: Headers) {
        val responseBody = response as ResponseBody?
        val params1 = Bundle()
        params1.putString("username", email)
        AnalyticsUtil.getInstance()
            .logEvent(context, "login_success", params1)

        if (responseBody != null) {
            //Parse oauth token.
            val string = responseBody.string()
            val fields: MutableMap<String, String?> = LinkedHashMap()
            // dropLastWhile removes trailing empty pieces, so a body ending in "&" adds no empty
            // name.
            val elements = string.split("&").dropLastWhile { it.isEmpty() }
            elements.forEach { s ->
                val equal = s.indexOf("=")
                // Example: "b=2" gives name "b" and value "2"; "b=" and "c" give a null value;
                // "=x" has its "=" at index 0, so the whole "=x" becomes the name, undecoded. A
                // repeated name keeps its last value.
                val name =
                    if (equal > 0) URLDecoder.decode(
                        s.substring(0, equal),
                        "UTF-8"
                    ) else s
                val value =
                    if (equal > 0 && s.length > equal + 1) URLDecoder.decode(
                        s.substring(
                            equal + 1
                        ), "UTF-8"
                    ) else null
                fields[name] = value
            }
            val oauthToken = fields["oauth_token"]
            val oauthTokenSecret = fields["oauth_token_secret"]
            //Oauth 2 authentication
            val env = PreferencesManager.getInstance(context)?.environment
                ?: Constants.Environment.PRODUCTION
            // The Basic header is built from the current environment's OAuth 2 client key and
            // secret, with production used when no preference or environment is available.
            val credentials: String = Credentials.basic(
                env.oAuth2Key, env.oAuth2Secret,
                StandardCharsets.ISO_8859_1
            )
            OAuthApiClientHelper.getInstance(context)?.getOAuth2AccessToken(
                credentials, email, password, "password"
            )?.enqueue(
                OAuth2LoginCallback(
                    loginRepo,
                    email,
                    context,
                    password,
                    oauthToken,
                    oauthTokenSecret
                )
            )
        }
    }
}
