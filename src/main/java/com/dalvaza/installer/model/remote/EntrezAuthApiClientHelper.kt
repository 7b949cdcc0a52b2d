/*
 * Lazily builds one shared Retrofit client whose only call posts a string map to "oauth_tokens",
 * and caches it until reset clears it. getInstance builds the client on first use from the Entrez
 * Retrofit builder and an OkHttp client made by createClient; later calls return the cached
 * object. After reset, the next getInstance with a non-null context builds a fresh client.
 */
package com.dalvaza.installer.model.remote

import android.Manifest
import android.content.Context
import androidx.annotation.RequiresPermission
import com.dalvaza.installer.model.remote.intercepter.ErrorInterceptor
import com.dalvaza.installer.model.remote.intercepter.OAuth2Interceptor
import com.facebook.stetho.okhttp3.StethoInterceptor
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

object EntrezAuthApiClientHelper {

    /**
     * Volatile lets the unlocked null check in getInstance see a client that another thread has
     * just published.
     */
    @Volatile
    private var apiClient: ApiClient? = null

    interface ApiClient {
        @POST("oauth_tokens")
        fun getTokens(@Body body: HashMap<String, String>): Call<ResponseBody>
    }

    @Synchronized
    fun reset() {
        apiClient = null
    }

    private fun createClient(context: Context, enableStetho: Boolean): OkHttpClient {
        val builder = OkHttpClient.Builder().readTimeout(
            ServerHelper.TIME_OUT,
            TimeUnit.SECONDS
        ).writeTimeout(
            ServerHelper.TIME_OUT,
            TimeUnit.SECONDS
        )
        // OkHttp runs application interceptors in the order they are added: OAuth2Interceptor,
        // then AuthMSInterceptor, then ErrorInterceptor; the Stetho network interceptor runs after
        // them, closer to the wire.
        builder.addInterceptor(
            OAuth2Interceptor(
                context,
                true
            )
        ).addInterceptor(
            AuthMSInterceptor(
                context
            )
        ).addInterceptor(ErrorInterceptor(context))
        if (enableStetho) {
            builder.addNetworkInterceptor(StethoInterceptor())
        }
        return builder.build()
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    fun getInstance(context: Context?): ApiClient? {
        // A null context never builds anything; it returns whatever is cached, which is null
        // before the first build or after reset.
        if (context != null && apiClient == null) {
            synchronized(
                ApiClient::class.java
            ) {
                // Checked again under the lock so that two threads that both saw null build only
                // one client.
                if (apiClient == null) {
                    apiClient = ServerHelper.getRetrofitEntrez(
                        context
                    )
                        .client(createClient(context, true))
                        .build()
                        .create(ApiClient::class.java)
                }
            }
        }
        return apiClient
    }
}
