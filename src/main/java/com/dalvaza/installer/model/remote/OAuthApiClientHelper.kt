/*
 * Lazily builds one shared Retrofit interface for the login, OAuth2 token, feature-gating,
 * feedback and access-check endpoints. Its OkHttpClient chooses interceptors from the developer
 * and login preferences, which are read only when the client is first built. Later changes take
 * effect only after reset() clears the cached instance and the next getInstance call with a
 * non-null context rebuilds it.
 */
package com.dalvaza.installer.model.remote

import android.Manifest
import android.content.Context
import androidx.annotation.RequiresPermission
import com.dalvaza.installer.model.data.ABGatedFeatures
import com.dalvaza.installer.model.data.HasItkAccess
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.data.OAuth2AccessToken
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.intercepter.AdminAccessInterceptor
import com.dalvaza.installer.model.remote.intercepter.ErrorInterceptor
import com.dalvaza.installer.model.remote.intercepter.LocalizationInterceptor
import com.dalvaza.installer.model.remote.intercepter.OauthPasswordExpiryInterceptor
import com.dalvaza.installer.model.remote.intercepter.SecondaryLoginInterceptor
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.ApiResultAdapterFactory
import com.facebook.stetho.okhttp3.StethoInterceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import timber.log.Timber
import java.util.concurrent.TimeUnit

@JvmSuppressWildcards
class OAuthApiClientHelper {

    interface OAuthApiClient {

        /** The app feedback form (message, e-mail, device and app version); the tree names no path, so it posts to api/v4/feedback. */
        @FormUrlEncoded
        @POST("api/v4/feedback")
        fun submitFeedback(@FieldMap params: Map<String, String?>): Call<Any>

        @FormUrlEncoded
        @POST("decision_rule/feature_level_applicability")
        fun getAbGatingFeatures(
            @Field("_enlighten_4_session") sessionID: String?,
            @Field("input[email]") email: String?,
            @Field("input[app_version]") verison: String
        ): Call<ABGatedFeatures>

        /**
         * The suspend ApiResult return type works only because getInstance registers
         * ApiResultAdapterFactory. The check-password-expiry header is sent on every call to this
         * method.
         */
        @FormUrlEncoded
        @Headers("check-password-expiry: true")
        @POST("login/login.json?only_json=1")
        suspend fun getJWTokenSuspend(
            @Field("user[email]") email: String?,
            @Field("user[password]") password: String?
        ): ApiResult<LoginResponse>


        /**
         * The leading slash makes Retrofit resolve the path from the host root and drop any path
         * in the base URL, unlike the relative paths above.
         */
        @FormUrlEncoded
        @POST("/api/v4/oauth2/token")
        fun getOAuth2AccessToken(
            @Header("Client-Id") clientId: String,
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("grant_type") grantType: String
        ): Call<OAuth2AccessToken>


        /**
         * This uses the same endpoint as getOAuth2AccessToken and differs only by the extra
         * refresh_token field and the grant_type value the caller passes.
         */
        @FormUrlEncoded
        @POST("/api/v4/oauth2/token")
        fun refreshOAuth2AccessToken(
            @Header("Client-Id") clientId: String,
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("refresh_token") token: String,
            @Field("grant_type") grantType: String
        ): Call<OAuth2AccessToken>


        /**
         * Kotlin callers that omit source send "itk_android", and the Authorization value is sent
         * exactly as given.
         */
        @GET("api/v4/users/self/has_itk_access")
        fun getHasItkAccess(
            @Header("Authorization") authToken: String,
            @Query("source") source: String = "itk_android"
        ): Call<HasItkAccess>

    }

    companion object {


        /**
         * Marked volatile so that the unsynchronized first check in getInstance sees a client
         * fully published by another thread.
         */
        @Volatile
        private var apiClient: OAuthApiClient? = null


        private fun createClient(
            context: Context,
            enableStetho: Boolean,
            isSSLPinning: Boolean = true
        ): OkHttpClient {

            // Only the read and write timeouts are set, in seconds, so the connect timeout keeps
            // OkHttp's default.
            val okHttpClientBuilder = OkHttpClient.Builder()
                .readTimeout(ServerHelper.TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(ServerHelper.TIME_OUT, TimeUnit.SECONDS)

            // Application interceptors run in the order they are added: localization, then admin
            // access and secondary login when enabled, then error handling, and password expiry
            // last.
            okHttpClientBuilder.addInterceptor(LocalizationInterceptor())
            val devPreferencesManager = DevPreferencesManager.getInstance(context)
            devPreferencesManager?.run {
                if (viewAdminSystems) {
                    okHttpClientBuilder.addInterceptor(AdminAccessInterceptor())
                }
            }
            val preferencesManager = PreferencesManager.getInstance(context)
            preferencesManager?.run {
                // The secondary e-mail is captured at this point, so a change of account needs
                // reset() before it takes effect.
                if (isSecondaryAccountLoggedIn) {
                    okHttpClientBuilder.addInterceptor(
                        SecondaryLoginInterceptor(
                            PreferencesManager.getInstance(context)?.secondaryUserEmail
                        )
                    )
                }
            }

            okHttpClientBuilder.addInterceptor(ErrorInterceptor(context))
            okHttpClientBuilder.addInterceptor(OauthPasswordExpiryInterceptor())

            if (enableStetho) {
                // This is a network interceptor, so it sees each request after all the application
                // interceptors have run.
                okHttpClientBuilder.addNetworkInterceptor(StethoInterceptor())
            }

            if (isSSLPinning) {
                try {
                    okHttpClientBuilder.certificatePinner(
                        NetworkUtility.getCertificatePinner(
                            context
                        )
                    )
                } catch (throwable: Throwable) {
                    Timber.e("Not applying ssl pinning!")
                }
            }

            return okHttpClientBuilder.build()
        }

        @RequiresPermission(Manifest.permission.INTERNET)
        fun getInstance(context: Context?): OAuthApiClient? {
            // A null context cannot build a client, so this returns the cached one, which is null
            // before the first build or after reset().
            context ?: return apiClient

            val devPreferencesManager = DevPreferencesManager.getInstance(context)
            val enableForEnlightenCalls =
                devPreferencesManager?.enableStethoForEnlightenApis ?: false

            // Double-checked locking: the inner check stops two threads that both saw null from
            // each building a client.
            if (apiClient == null) {
                synchronized(OAuthApiClient::class.java) {
                    if (apiClient == null) {
                        val retrofit = ServerHelper.getRetrofit(context)
                            .client(createClient(context, enableForEnlightenCalls))
                            .addCallAdapterFactory(ApiResultAdapterFactory())
                            .build()
                        apiClient = retrofit.create(OAuthApiClient::class.java)
                    }
                }

            }
            return apiClient
        }

        @Synchronized
        fun reset() {
            apiClient = null
        }
    }
}
