/*
 * Builds Retrofit clients for the ApiClient endpoint interface against a base URL chosen by the
 * caller or by the app's environment. createInstance makes sure the URL ends with a slash, and
 * createRetrofit combines a converter factory that handles both JSON and XML with an ApiResult
 * call adapter and an OkHttpClient with fixed timeouts. Retrofit then generates the ApiClient
 * implementation. Endpoints declared as Call are executed or enqueued by callers, while the
 * suspend ones return ApiResult through the adapter factory. Nothing is cached, so every
 * createInstance call builds a new Retrofit and a new OkHttpClient.
 */
package com.dalvaza.installer.model.remote

import android.content.Context

import com.dalvaza.installer.model.data.FAQResponse
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.PlacesResposne
import com.dalvaza.installer.model.data.VersionHistoryData
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.ApiResultAdapterFactory
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoDetailResponse
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoListResponse

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

object ApiClientHelper {
    private var apiClient: ApiClient? = null

    /**
     * A computed getter, so each read builds a new client with no interceptors attached; read and
     * write timeouts use ServerHelper.TIME_OUT in seconds, and the connect timeout keeps OkHttp's
     * default.
     */
    private val client: OkHttpClient
        get() = OkHttpClient.Builder()
                .readTimeout(ServerHelper.TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(ServerHelper.TIME_OUT, TimeUnit.SECONDS)
                .build()

    private fun createRetrofit(baseUrl: String): Retrofit {
        val xmlConverterFactory = SimpleXmlConverterFactory.create()
        // Wraps the shared Gson converter and the SimpleXml converter in one factory, so a single
        // Retrofit instance can decode both formats.
        val qualifiedTypeConverterFactory = JsonAndXmlConverters.QualifiedTypeConverterFactory(
            ServerHelper.gsonConverter, xmlConverterFactory
        )
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(qualifiedTypeConverterFactory)
            .addCallAdapterFactory(ApiResultAdapterFactory())
            .client(client)
            .build()
    }

    fun createInstance(url: String): ApiClient {
        // Retrofit rejects a base URL whose path does not end in "/", so one is appended; for
        // example "host/api" becomes "host/api/", while "host/api/" is left as it is.
        val adjustedBaseUrl = if (!url.endsWith("/")) {
            "$url/"
        } else {
            url
        }
        return createRetrofit(adjustedBaseUrl).create(ApiClient::class.java)
    }

    fun createInstanceForEvse(context: Context): ApiClient {
        val environment = Utility.getEnvironment(context)
        return createInstance(environment.websiteUrl)

    }

    /**
     * Same as createInstanceForEvse except that the environment's serverUrl is used instead of
     * websiteUrl.
     */
    fun createInstanceForS3(context: Context): ApiClient {
        val environment = Utility.getEnvironment(context)
        return createInstance(environment.serverUrl)

    }

    /**
     * Paths starting with "/" resolve against the host root and drop any path in the base URL,
     * while relative paths such as "login" or "place/autocomplete/json" are appended to the base
     * path.
     */
    interface ApiClient {
        @GET("/service/evse_controller/{site_id}/ev_chargers/summary?filter_retired=true")
        suspend fun getSelreRoSummary(@Path("site_id") systemId: Long, @Header("Cookie") header: String): ApiResult<SelreRoListResponse>

        @GET("/service/evse_controller/{site_id}/ev_chargers/{serial_no}/summary")
        suspend fun getSelreRoDetail(
                @Path("site_id") systemId: Long,
                @Path("serial_no") serialNo: Long,
                @Header("Cookie") header: String
        ): ApiResult<SelreRoDetailResponse>

        @GET("/support_faq/{language}.json")
        fun getFAQList(@Path("language") language: String):
                Call<List<FAQResponse>>

        @GET("/version_history.json")
        fun getVersionHistory(): Call<List<VersionHistoryData>>

        @GET("/app_config.json")
        fun getITKAppConfig(): Call<ITKAppConfig>

        @GET("/default_grid_profile.json")
        fun getDefaultZalleRio(): Call<HashMap<String, GridProfilesResponse.ZalleRio>>

        /**
         * The raw ResponseBody is returned unparsed, so callers can react to the status code
         * alone.
         */
        @GET("login")
        fun ping(): Call<ResponseBody>

        @GET("/app_config.json")
        suspend fun getITKAppConfigSuspend(): ApiResult<ITKAppConfig>

        @GET("/logout")
        suspend fun logout(@Header("cookie") header: String): ApiResult<ResponseBody>

        @POST("api/v4/password_reset")
        fun resetPassword(
            @Query("username") username: String
        ): Call<ResponseBody>

        /**
         * This method is used to get the resource from the URL
         */
        @GET
        @Streaming
        suspend fun getResourceFromUrl(@Url url: String): ApiResult<ResponseBody>

        /**
         * This method is used to upload the resource to the provided URL
         */
        @PUT
        suspend fun uploadEnlightenResourceUrl(@Url url: String, @Body requestBody: RequestBody, @HeaderMap headers: Map<String, String>) : ApiResult<ResponseBody>

        /**
         * The API key, place types and user input all travel as query parameters on a relative
         * path under the base URL.
         */
        @GET("place/autocomplete/json")
        fun places(
            @Query("key") key: String,
            @Query("types") types: String,
            @Query("input") input: String
        ): Call<PlacesResposne>
    }
}
