package com.dalvaza.installer.model.remote.intercepter

import com.dalvaza.installer.utils.SessionHandler
import java.net.HttpURLConnection
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber

/**
 * Watches the cloud's answers for an expired password: a 401 whose body says
 * "password_expired": true tells the app (SessionHandler.onPasswordExpired) so that it asks the
 * user to sign in again. The response itself is passed on unchanged.
 */
class OauthPasswordExpiryInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            val isPasswordExpired = try {
                JSONObject(response.peekBody(Long.MAX_VALUE).string()).optBoolean("password_expired")
            } catch (e: Exception) {
                false
            }
            if (isPasswordExpired) {
                Timber.i("password expired")
                SessionHandler.instance?.onPasswordExpired()
            }
        }
        return response
    }
}
