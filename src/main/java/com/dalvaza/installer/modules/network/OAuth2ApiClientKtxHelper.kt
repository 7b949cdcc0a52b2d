/*
 * Declares a Retrofit service for the installer's backend and keeps two process-wide instances of
 * it, one per base URL. getInstance and getEnhoInstance each build their instance on first use.
 * Each build uses double-checked locking on a @Volatile field, takes a Retrofit builder from
 * ServerHelper, and attaches an OkHttp client from createClient plus an ApiResultAdapterFactory
 * call adapter. createClient picks its interceptors from preferences at build time. Later
 * preference or login changes therefore reach requests only after reset clears both instances and
 * the next getter call rebuilds them.
 */
package com.dalvaza.installer.modules.network

import android.Manifest
import android.content.Context
import androidx.annotation.RequiresPermission
import com.dalvaza.installer.core.data.api.LanneLixEnvoyRequest
import com.dalvaza.installer.hems.data.model.HemsDeviceResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnlightenResourceUrl
import com.dalvaza.installer.model.data.EnsembleDeviceValidationRequest
import com.dalvaza.installer.model.data.EnsembleDeviceValidationResponse
import com.dalvaza.installer.model.data.EnvoyInfoFromEnlighten
import com.dalvaza.installer.model.data.EnvoyReplacementApiResponse
import com.dalvaza.installer.model.data.GridConnectionType
import com.dalvaza.installer.model.data.ManufacturerModels
import com.dalvaza.installer.model.data.NamePlateRating
import com.dalvaza.installer.model.data.PIMCountryInfo
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.SystemStatusResponse
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.model.remote.defaultSettings.AppDefaultSettingsResponse
import com.dalvaza.installer.model.remote.intercepter.ActivationApiInterceptor
import com.dalvaza.installer.model.remote.intercepter.AdminAccessInterceptor
import com.dalvaza.installer.model.remote.intercepter.ErrorInterceptor
import com.dalvaza.installer.model.remote.intercepter.LocalizationInterceptor
import com.dalvaza.installer.model.remote.intercepter.OAuth2Authenticator
import com.dalvaza.installer.model.remote.intercepter.OAuth2Interceptor
import com.dalvaza.installer.model.remote.intercepter.OauthPasswordExpiryInterceptor
import com.dalvaza.installer.model.remote.intercepter.SecondaryLoginInterceptor
import com.dalvaza.installer.view.systems.daltenor.notes.Note
import com.dalvaza.installer.view.systems.gatewayconnectivity.PalantirStatus
import com.dalvaza.installer.view.systems.ixrolia.BatteryDataModel
import com.dalvaza.installer.view.systems.ixrolia.ProfileDataModel
import com.facebook.stetho.okhttp3.StethoInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import timber.log.Timber

/**
 * Kotlin-style Retrofit clients for the OAuth2 service
 */
class OAuth2ApiClientKtxHelper {

    /**
     * Paths without a leading slash resolve relative to the Retrofit base URL, while paths
     * starting with a slash resolve against the host root. Most calls are suspend functions
     * returning ApiResult through the registered adapter factory.
     */
    interface OAuth2ApiClient {

        /**
         * Posts a map of strings as the JSON body and parses the reply as a Profile.
         */
        @POST("api/v4/users/self/validate_ensemble_certifications")
        suspend fun userProfile(@Body body: HashMap<String, String>): ApiResult<Profile>


        /**
         * Form-encoded PUT in which the whole JSONObject is sent as the single form field named
         * system; the header is added only for this call.
         */
        @PUT("api/v4/activations/{system_id}")
        @Headers("system-access-enabled: true")
        @FormUrlEncoded
        suspend fun updateSystem(
            @Path("system_id") id: Long,
            @Field("system") jsonObject: JSONObject
        ): ApiResult<EnSystem>

        /**
         * The limit, sort field and sort order are fixed in the URL. Retrofit omits any query
         * parameter whose value is null, so a call with only search set sends just search. stage
         * and next have no defaults and must be passed, though null is allowed.
         */
        @GET("api/v4/activations/list?limit=50&sort_by=updated_at&sort_type=desc")
        @Headers("system-access-enabled: true")
        suspend fun getSystemsListing(
            @Query("search") search: String? = null,
            @Query("system_name") name: String? = null,
            @Query("system_id") id: String? = null,
            @Query("postal_code") zip: String? = null,
            @Query("city") city: String? = null,
            @Query("reference_id") refId: String? = null,
            @Query("env_serial_num") num: String? = null,
            @Query("stage") stage: String?,
            @Query("next") next: String?
        ): ApiResult<SystemsListData>

        @GET("api/v4/systems/{system_id}/envoy_summary")
        @Headers(
            "Content-Type: application/json",
            "Accept: application/json",
            "system-access-enabled: true"
        )
        /**
         * Returns a list because the summary can hold more than one entry for the system.
         */
        suspend fun getEnvoyInfo(@Path("system_id") id: Long): ApiResult<List<EnvoyInfoFromEnlighten>>

        @Headers(
            "Content-Type: application/json",
            "Accept: application/json"
        )
        /**
         * POST that carries all its inputs as query parameters and sends no body.
         */
        @POST("api/v4/activations/status")
        suspend fun getSystemsStatus(
            @Query("system_id") systems: String?,
            @Query("limit") stage: Int,
            @Query("stage") limit: Int,
        ): ApiResult<SystemStatusResponse>

        @GET("api/v4/resource_urls")
        suspend fun getEnlightenResourceUrl(
            @Query("res_type") type: Int,
            @Query("device_id") deviceId: String?,
        ): ApiResult<EnlightenResourceUrl>


        /**
         * The path ends in a question mark and starts with a slash, so it bypasses any path prefix
         * in the base URL. source defaults to itk and headers are supplied per call. Retrofit
         * rejects a null value for a path parameter, so systemId must be set even though its type
         * allows null.
         */
        @GET("/service/batteryConfig/api/v1/batterySettings/{system_id}?")
        suspend fun getBatteryDataKtx(
            @Path("system_id") systemId: Long?, @Query("source") source: String = "itk",
            @Query("userId") userId: Long?,
            @HeaderMap headers: Map<String, String>
        ): ApiResult<BatteryDataModel>


        /**
         * Same shape and rules as getBatteryDataKtx, against the profile resource.
         */
        @GET("/service/batteryConfig/api/v1/profile/{system_id}?")
        suspend fun getProfileDataKtx(
            @Path("system_id") systemId: Long?, @Query("source") source: String = "itk",
            @Query("userId") userId: Long?,
            @HeaderMap headers: Map<String, String>
        ): ApiResult<ProfileDataModel>


        /**
         * Leading slash, so it resolves from the host root.
         */
        @GET("/api/v4/itk_default_settings")
        suspend fun getAppDefaultSettings(): ApiResult<AppDefaultSettingsResponse>


        /**
         * Headers are supplied by the caller per request, on top of those the client's
         * interceptors add.
         */
        @GET("api/v4/systems/{system_id}/hems/devices")
        suspend fun getHemsDeviceData(
            @Path("system_id") systemId: Long,
            @HeaderMap headers: Map<String, String>
        ): ApiResult<HemsDeviceResponse>


        /**
         * Explicit JSON headers on a GET with no body.
         */
        @GET("api/v4/pv_manufacturers_models")
        @Headers("Content-Type: application/json", "Accept: application/json")
        suspend fun getManufacturers(): ApiResult<ManufacturerModels>

        @GET("api/v4/battery_rating_info")
        suspend fun getNamePlateRating(): ApiResult<List<NamePlateRating>>

        /**
         * The request object is serialized as the JSON body.
         */
        @POST("api/v4/devices/fetch_devices_info")
        suspend fun validateEnsembleDevice(@Body request: EnsembleDeviceValidationRequest):
                ApiResult<EnsembleDeviceValidationResponse>


        /**
         * Install status of the site's devices by serial number (body: device_type, serial_numbers,
         * skip_updates); see BaseGatewayConnectivityViewModel.palantir.
         */
        @POST("api/{api_version}/systems/{system_id}/devices/install_status")
        suspend fun getDeviceInstallStatus(
            @Path("api_version") apiVersion: String,
            @Path("system_id") systemId: Long,
            @Body body: HashMap<String, Any>
        ): ApiResult<List<PalantirStatus>>

        /**
         * Returns one entry per country.
         */
        @GET("api/v4/phase_imbalance_info")
        suspend fun getPIMInfo(): ApiResult<List<PIMCountryInfo>>


        @GET("api/v4/grid_connection_types")
        suspend fun getGridConnectionType(): ApiResult<List<GridConnectionType>>

        /**
         * Sends the log payload as one form field named data and returns the raw body unparsed.
         */
        @FormUrlEncoded
        @POST("api/v4/activation_logs")
        suspend fun postDalvazaLogs(@Field("data") data: String): ApiResult<ResponseBody>


        /**
         * Returns a plain Retrofit Response instead of ApiResult, so callers check the status and
         * body themselves. The multipart body is sent as the whole request body.
         */
        @PUT("api/v4/systems/{system_id}/notes_and_attachments/{attachment_id}")
        suspend fun updateAttachment(
            @Path("attachment_id") attachmentId: String,
            @Path("system_id") systemId: Long?,
            @Body multipartBody: MultipartBody
        ): Response<Note>


        /**
         * Keeps the trailing slash in the path. Like updateAttachment it yields a raw Response.
         */
        @POST("api/v4/systems/{system_id}/notes_and_attachments/")
        @Headers("system-access-enabled: true")
        suspend fun createAttachment(
            @Path("system_id") systemId: Long?,
            @Body multipartBody: MultipartBody,
        ): Response<Note>


        /**
         * This API is used to replace an envoy from the ITK.
         * @see LanneLixEnvoyRequest
         */
        @POST("api/v2/envoy_replacements")
        suspend fun lanneLix(@Body lanneLixEnvoyRequest: LanneLixEnvoyRequest): ApiResult<EnvoyReplacementApiResponse>


        /**
         * res_type is fixed in the URL and the other query parameters are appended to it; a null
         * endPointUrl is left out. The asset names go in the JSON body.
         */
        @POST("/api/v4/resource_urls?res_type=7")
        suspend fun getFirmwareResourceUrl(
            @Query("esw_name") appKey: String, @Query("master_url") endPointUrl: String?,
            @Body asset: List<String>
        ): ApiResult<List<EnlightenResourceUrl>>
    }


    /**
     * Holds the cached clients and the builder they share.
     */
    companion object {

        /**
         * Volatile so the check outside the lock sees a fully built instance published by another
         * thread.
         */
        @Volatile
        private var apiClient: OAuth2ApiClient? = null

        /**
         * shouldConsiderENHOBAseUrl only matters on the first build. Later calls return the cached
         * instance whatever flag they pass, until reset.
         */
        @RequiresPermission(Manifest.permission.INTERNET)
        fun getInstance(
            context: Context,
            shouldConsiderENHOBAseUrl: Boolean = false,
        ): OAuth2ApiClient
        {
            // Read on every call but used only when the instance is built.
            val enableStethoForEnlightenApis =
                DevPreferencesManager.getInstance(context)?.enableStethoForEnlightenApis ?: false

            // The first check skips locking once the instance exists. The second, inside the lock,
            // stops two threads that both saw null from building twice.
            if (apiClient == null) {
                synchronized(OAuth2ApiClient::class.java) {
                    if (apiClient == null) {
                        apiClient =
                            ServerHelper.getRetrofit(context, shouldConsiderENHOBAseUrl)
                                .client(createClient(context, enableStethoForEnlightenApis, false))
                                .addCallAdapterFactory(ApiResultAdapterFactory())
                                .build()
                                .create(OAuth2ApiClient::class.java)
                    }
                }
            }

            return apiClient!!
        }


        /**
         * A separate cache for the client that is always built with the base-URL flag true and
         * without the localization header.
         */
        @Volatile
        private var enhoAPiClient: OAuth2ApiClient? = null

        @RequiresPermission(Manifest.permission.INTERNET)
        fun getEnhoInstance(
            context: Context,
        ): OAuth2ApiClient
        {
            val enableStethoForEnlightenApis =
                DevPreferencesManager.getInstance(context)?.enableStethoForEnlightenApis ?: false

            // Locks on the same class object as getInstance, so the two builds never run at once.
            if (enhoAPiClient == null) {
                synchronized(OAuth2ApiClient::class.java) {
                    if (enhoAPiClient == null) {
                        enhoAPiClient =
                            ServerHelper.getRetrofit(context, true)
                                .client(createClient(context, enableStethoForEnlightenApis, true))
                                .addCallAdapterFactory(ApiResultAdapterFactory())
                                .build()
                                .create(OAuth2ApiClient::class.java)
                    }
                }
            }

            return enhoAPiClient!!
        }

        /**
         * Clears both caches so the next getter call builds new clients from current preferences.
         */
        @Synchronized
        fun reset() {
            apiClient = null
            enhoAPiClient = null
        }


        /**
         * Interceptor order matters. Application interceptors see requests in the order they are
         * added and responses in reverse. The authenticator runs only when a response asks for
         * authentication, and the network interceptor sees the request as actually sent.
         */
        @Suppress("CyclomaticComplexMethod")
        private fun createClient(
            context: Context,
            enableStetho: Boolean,
            skipLocalizedHeader: Boolean = false
        ): OkHttpClient {
            // Read and write timeouts come from ServerHelper in seconds. The connect timeout stays
            // at the OkHttp default.
            val okHttpClientBuilder = OkHttpClient.Builder()
                .readTimeout(ServerHelper.TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(ServerHelper.TIME_OUT, TimeUnit.SECONDS)

            // Only the client built by getEnhoInstance passes true here and so goes without the
            // localization interceptor.
            if (!skipLocalizedHeader) okHttpClientBuilder.addInterceptor(LocalizationInterceptor())

            // The admin interceptor is included only if the developer preference is on when the
            // client is built.
            com.dalvaza.installer.model.local.preference.DevPreferencesManager.getInstance(context)?.let {
                if (it.viewAdminSystems) {
                    okHttpClientBuilder.addInterceptor(AdminAccessInterceptor())
                }
            }
            // The secondary user's email is captured at build time and may be null.
            PreferencesManager.getInstance(context)?.let {
                if (it.isSecondaryAccountLoggedIn) {
                    okHttpClientBuilder.addInterceptor(
                        SecondaryLoginInterceptor(PreferencesManager.getInstance(context)?.secondaryUserEmail)
                    )
                }
            }

            // OAuth2Interceptor is added ahead of ActivationApiInterceptor, ErrorInterceptor and
            // OauthPasswordExpiryInterceptor, so on the way out it handles the request before they
            // do.
            okHttpClientBuilder.addInterceptor(OAuth2Interceptor(context))
                .addInterceptor(ActivationApiInterceptor())
                .authenticator(OAuth2Authenticator(context))
                .addInterceptor(ErrorInterceptor(context))
                .addInterceptor(OauthPasswordExpiryInterceptor())


            // Stetho is attached as a network interceptor only when the developer preference
            // enables it.
            if (enableStetho) {
                okHttpClientBuilder.addNetworkInterceptor(StethoInterceptor())
            }

            // If building the pinner throws, the client is still built without certificate pinning
            // and only an error is logged.
            runCatching {
                okHttpClientBuilder.certificatePinner(NetworkUtility.getCertificatePinner(context))
            }.onFailure {
                Timber.e("Not applying ssl pinning!")
            }

            return okHttpClientBuilder.build()
        }

    }
}
