/*
 * Builds and caches one Retrofit proxy for the support-case API on an OkHttp client with fixed
 * timeouts, two application interceptors and an optional Stetho network interceptor. getInstance
 * builds the proxy lazily on the first call with a non-null context, using ServerHelper's support
 * Retrofit builder, and returns the cached proxy afterwards. reset clears the cache so the next
 * call rebuilds it. The nested interface lists the endpoints, each taking an Authorization header
 * value.
 */
package com.dalvaza.installer.model.remote

import android.Manifest
import android.content.Context
import androidx.annotation.RequiresPermission
import com.dalvaza.installer.core.data.CaseDetails
import com.dalvaza.installer.model.data.CaseCreationResponse
import com.dalvaza.installer.model.data.RecentCaseResponse
import com.dalvaza.installer.model.data.SearchCaseResponse
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.remote.intercepter.ErrorInterceptor
import com.dalvaza.installer.model.remote.intercepter.OauthPasswordExpiryInterceptor
import com.facebook.stetho.okhttp3.StethoInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * #SupportApiClient Helper
 *
 */
class SupportApiClientHelper {

    companion object {
        /**
         * Volatile so a proxy written inside the lock is seen by the unlocked null check in
         * getInstance.
         */
        @Volatile
        private var apiClient: SupportApiClient? = null

        /**
         * Application interceptors run in the order added, so ErrorInterceptor comes before
         * OauthPasswordExpiryInterceptor.
         */
        private fun createClient(context: Context, enableStetho: Boolean): OkHttpClient {
            val clientBuilder = OkHttpClient.Builder()
                .readTimeout(ServerHelper.TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(ServerHelper.TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(ErrorInterceptor(context))
                .addInterceptor(OauthPasswordExpiryInterceptor())

            if (enableStetho) {
                clientBuilder.addNetworkInterceptor(StethoInterceptor())
            }
            return clientBuilder.build()
        }

        @Synchronized
        fun reset() {
            // The next getInstance call with a context builds a new client, which also picks up a
            // changed Stetho preference.
            apiClient = null
        }

        @RequiresPermission(Manifest.permission.INTERNET)
        fun getInstance(context: Context?): SupportApiClient? {
            // Read on every call but used only when a proxy is built, and false when there is no
            // preferences manager.
            val isStethoEnabled = DevPreferencesManager.getInstance(context)?.enableStethoForEnlightenApis
                ?: false
            // A null context skips creation and returns whatever is cached, possibly null.
            if ((context != null) && (apiClient == null)) {
                synchronized(SupportApiClient::class.java) {
                    // The second check inside the lock stops two threads that both saw null from
                    // building two proxies.
                    if (apiClient == null) {
                        apiClient = ServerHelper.getRetrofitForSupport(context)
                            .client(createClient(context, isStethoEnabled))
                            .build()
                            .create(SupportApiClient::class.java)
                    }
                }
            }
            return apiClient
        }
    }

    interface SupportApiClient {
        @GET("api/v2/recent?r_count=10")
        fun getRecentSupportCases(
            @Header("Authorization") token: String
        ): Call<RecentCaseResponse>?

        @GET("api/v2/details?")
        fun getSupportCaseDetails(
            @Header("Authorization") token: String,
            @Query("case_number") caseNumber: String
        ): Call<CaseDetails?>?

        @GET("api/v2/search?")
        fun searchSupportCaseDetails(
            @Header("Authorization") token: String,
            @Query("s_text") textToSearch: String
        ): Call<SearchCaseResponse?>?

        @FormUrlEncoded
        @POST("api/v2/create")
        fun createSupportCase(
            @Header("Authorization") token: String,
            @Field("site_id") siteId: String?,
            @Field("subject") subject: String?,
            @Field("description") description: String?
        ): Call<CaseCreationResponse?>?
    }
}
