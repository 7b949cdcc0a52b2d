/*
 * Declares the Retrofit endpoints for server calls and the factories that turn them into working
 * clients. getInstance returns one cached client that has certificate pinning. The store, website
 * and activation factories build a fresh client against their own Retrofit base on every call.
 * Every client comes from createClient, which reads developer and login preferences at build time
 * to pick the interceptors in its chain, so the cached client keeps those choices until reset
 * clears it. The Device enum pairs device kinds with path segments and numeric server type codes.
 */
package com.dalvaza.installer.model.remote

import android.Manifest
import android.content.Context
import androidx.annotation.RequiresPermission
import androidx.annotation.StringRes
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.MainPanelAvoidanceData
import com.dalvaza.installer.core.data.api.LanneLixEnvoyRequest
import com.dalvaza.installer.core.data.api.NewDeviceRequest
import com.dalvaza.installer.core.data.enstore.EnStoreCartURL
import com.dalvaza.installer.core.data.enstore.EnstoreOrderConfig
import com.dalvaza.installer.core.data.enstore.EnstorePricing
import com.dalvaza.installer.core.data.enstore.EnstorePurchase
import com.dalvaza.installer.core.data.enstore.EnstoreTransactionDetails
import com.dalvaza.installer.core.data.envoy.AccessEmailResponse
import com.dalvaza.installer.core.data.envoy.EnvoySSHCertificateRevocation
import com.dalvaza.installer.hems.data.model.HemsActivationConfig
import com.dalvaza.installer.hems.data.model.HemsAuthConfig
import com.dalvaza.installer.hems.data.model.HemsJwtToken
import com.dalvaza.installer.hems.data.model.HemsSerialNumberScanItem
import com.dalvaza.installer.model.data.ActivationData
import com.dalvaza.installer.model.data.AgfProfileResponse
import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.data.AppUpdateDetails
import com.dalvaza.installer.model.data.AssignArrayRequest
import com.dalvaza.installer.model.data.BearerTokenResponse
import com.dalvaza.installer.model.data.CommunityResponse
import com.dalvaza.installer.model.data.CreateArrayRequest
import com.dalvaza.installer.model.data.CreateArrayResponse
import com.dalvaza.installer.model.data.DeviceResponse
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnlightenUpdateFirmwareRequest
import com.dalvaza.installer.model.data.EnvoyInfoFromEnlighten
import com.dalvaza.installer.model.data.EnvoyReplacementApiResponse
import com.dalvaza.installer.model.data.EnvoyResponse
import com.dalvaza.installer.model.data.GeneratorListResponse
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.EnsembleResponse
import com.dalvaza.installer.model.data.GeneratorTokenDetails
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.IntegratorGatewayInfoFromEnlighten
import com.dalvaza.installer.model.data.NoticeResponse
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.PurchaseValidation
import com.dalvaza.installer.model.data.RangeTestResultPayload
import com.dalvaza.installer.model.data.SystemConfig
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.data.UpdateFirmwareRequest
import com.dalvaza.installer.model.data.UpdateFirmwareResponse
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnlightenCreateOrUpdateRequest
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnlightenResponse
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.intercepter.ActivationApiInterceptor
import com.dalvaza.installer.model.remote.intercepter.AdminAccessInterceptor
import com.dalvaza.installer.model.remote.intercepter.ErrorInterceptor
import com.dalvaza.installer.model.remote.intercepter.LocalizationInterceptor
import com.dalvaza.installer.model.remote.intercepter.OAuth2Authenticator
import com.dalvaza.installer.model.remote.intercepter.OAuth2Interceptor
import com.dalvaza.installer.model.remote.intercepter.OauthPasswordExpiryInterceptor
import com.dalvaza.installer.model.remote.intercepter.SecondaryLoginInterceptor
import com.facebook.stetho.okhttp3.StethoInterceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
Retrofit API definitions and client factories for OAuth2-authenticated server calls
 */
class OAuth2ApiClientHelper {

    /**
     * Each constant carries a REST path segment, the numeric type code the server reports for that
     * device kind, and a display string resource. Several endPoint values match literal path
     * segments below, such as "envoys" in addEnvoys and "nsrs" in addQRelays. Any of them can fill
     * the {deviceType} slot of addDevices and deleteDevices.
     */
    enum class Device(
        val endPoint: String,
        val deviceTypeEnlighten: Int,
        @StringRes val res: Int,
    ) {
        ENVOYS("envoys", 1, R.string.envoy),
        Q_RELAYS("nsrs", 12, R.string.q_relay),
        MICRO_INVERTERS("pcus", 2, R.string.microinverter),
        AC_BATTERIES("acbs", 11, R.string.ac_battery),
        LOAD_CONTROL_KIT("load_control_kits", 26, R.string.load_control_kit);

        companion object {
            /**
             * Scans the constants in declaration order and returns the first whose code equals
             * type. For example, 12 yields Q_RELAYS, while a code that no constant carries, such
             * as 3, falls through the loop and returns null, so callers must handle unknown kinds.
             */
            fun getDeviceForType(type: Int): Device? {
                for (device in values()) {
                    if (device.deviceTypeEnlighten == type) {
                        return device
                    }
                }
                return null
            }
        }
    }


    /**
     * Each method only declares a request; Retrofit generates the implementation. Relative paths
     * resolve against the base URL of whichever Retrofit builder the companion used. Methods that
     * return Call send nothing until execute or enqueue runs, while the one suspend method sends
     * when it is awaited.
     */
    interface OAuth2ApiClient {
        @GET("api/v4/enlighten_notices")
        @Headers("Content-Type: application/json", "Accept: application/json")
        fun getNotices(
            @Query("user_id") id: Long?,
            @Query("country") countryName: String
        ): Call<NoticeResponse?>?

        @GET("api/v4/systems/{system_id}/all_envoys_summary")
        @Headers(
            "Content-Type: application/json",
            "Accept: application/json",
            "system-access-enabled: true"
        )
        /**
         * The category defaults to 1 when the caller omits it, so the query always carries a
         * category value.
         */
        fun getIntegratorGatewayInfo(
            @Path("system_id") id: Long,
            @Query("category") category: Int = 1
        ): Call<List<IntegratorGatewayInfoFromEnlighten>>

        @GET("api/v4/systems/{system_id}/envoy_summary")
        @Headers(
            "Content-Type: application/json",
            "Accept: application/json",
            "system-access-enabled: true"
        )
        fun getEnvoyInfo(@Path("system_id") id: Long): Call<List<EnvoyInfoFromEnlighten>>

        /**
         * A query string written into the path template is sent as written, and the headers come
         * from the caller on each call instead of fixed annotations. getHemsActivationStatus hits
         * the same path with a different include value and reads a different response type.
         */
        @GET("api/v4/systems/{system_id}/system_config?include=hems_auth_config")
        fun getHemsAuthStatus(
            @Path("system_id") id: Long,
            @HeaderMap headers: Map<String, String>
        ): Call<HemsAuthConfig?>?

        @GET("api/v4/systems/{system_id}/system_config?include=hems_activation_config")
        fun getHemsActivationStatus(
            @Path("system_id") id: Long,
            @HeaderMap headers: Map<String, String>
        ): Call<HemsActivationConfig?>?

        @GET("api/v4/users/{user_id}/has_array_builder_access")
        fun checkArrayBuilderAccess(
            @Path("user_id") id: String,
            @Query("activation_id") activationId: String?
        ): Call<HashMap<String?, Boolean>>

        /**
         * Battery arrays are created under the v4 itk_battery_arrays path, while
         * deleteBatteryArray below targets the v2 battery_arrays path.
         */
        @POST("api/v4/systems/{system}/itk_battery_arrays")
        fun addBatteryArray(
            @Path("system") system: Long, @Body body: EnArray
        ): Call<ResponseBody?>?

        @DELETE("api/v2/systems/{system}/battery_arrays/{id}")
        fun deleteBatteryArray(
            @Path("system") system: Long, @Path("id") arrayId: Long
        ): Call<ResponseBody?>?

        @DELETE("api/v4/systems/{system}/pv_arrays/{id}")
        fun deleteMicroinverterArray(
            @Path("system") system: Long, @Path("id") arrayId: Long
        ): Call<ResponseBody?>?

        @Headers("system-access-enabled: true")
        @PUT("api/v4/systems/{id}/pcus")
        fun addMicroinverters(
            @Path("id") systemId: Long,
            @Body serialNumbers: ArrayList<NewDeviceRequest?>?
        ): Call<ResponseBody?>?

        @Headers("system-access-enabled: true")
        @PUT("api/v4/systems/{id}/{deviceType}")
        fun addDevices(
            @Path("id") id: Long,
            @Path(value = "deviceType") deviceType: String,
            @Body serialNumbers: ArrayList<NewDeviceRequest>,
            @Query("override_geo_check") overRidGeoCheck: Boolean? = null
        ): Call<List<DeviceResponse>>

        /**
         * This is the only device add call here that reads a typed EnvoyResponse list; the load
         * control kit and Q relay adds return the raw body.
         */
        @Headers("system-access-enabled: true")
        @PUT("api/v4/systems/{id}/envoys")
        fun addEnvoys(
            @Path("id") id: Long,
            @Body serialNumbers: ArrayList<NewDeviceRequest?>?
        ): Call<ArrayList<EnvoyResponse>>

        @Headers("system-access-enabled: true")
        @PUT("api/v4/systems/{id}/load_control_kits")
        fun addLoadControllers(
            @Path("id") id: Long,
            @Body serialNumbers: ArrayList<NewDeviceRequest?>?
        ): Call<ResponseBody?>?

        @Headers("system-access-enabled: true")
        @PUT("api/v4/systems/{id}/nsrs")
        fun addQRelays(
            @Path("id") id: Long,
            @Body serialNumbers: ArrayList<NewDeviceRequest?>?
        ): Call<ResponseBody?>?

        @Headers("system-access-enabled: true")
        @PUT("api/v4/systems/{id}/third_party_devices/pvs")
        fun addOrUpdateNonDalvazaPvInverters(
            @Path("id") id: Long,
            @Body lanveDexRequest: NonDalvazaLanveDexEnlightenCreateOrUpdateRequest
        ): Call<NonDalvazaLanveDexEnlightenResponse>

        @GET("api/v4/systems/{id}/third_party_devices/pvs")
        fun getNonDalvazaPvInverters(@Path("id") id: Long): Call<NonDalvazaLanveDexEnlightenResponse>

        @HTTP(method = "DELETE", path = "api/v4/systems/{id}/third_party_devices/pvs", hasBody = true)
        fun deleteNonDalvazaPvInverters(
            @Path("id") id: Long, @Body serialNumbers: ArrayList<String?>?
        ): Call<ResponseBody?>?

        @HTTP(method = "DELETE", path = "/api/v4/systems/{id}/load_control_kits", hasBody = true)
        fun deleteQuaviLio(
            @Path("id") id: Long,
            @Body serialNumbers: List<String?>?
        ): Call<ResponseBody?>?

        @HTTP(method = "DELETE", path = "api/v4/systems/{id}/{deviceType}", hasBody = true)
        fun deleteDevices(
            @Path("id") id: Long,
            @Path(value = "deviceType") deviceType: String,
            @Body serialNumbers: ArrayList<String?>?
        ): Call<ResponseBody?>?

        @HTTP(method = "DELETE", path = "api/v4/systems/{id}/hems_gateways", hasBody = true)
        fun deleteHems(
            @Path("id") id: Long,
            @Body serialNumbers: ArrayList<String?>?,
            @HeaderMap headers: Map<String, String?>?
        ): Call<ResponseBody?>?

        @PUT("api/v4/systems/{system_id}/hems_gateways")
        fun scanHemsSrNo(
            @Path("system_id") systemId: Long,
            @Body data: List<HemsSerialNumberScanItem>,
            @HeaderMap headers: Map<String, String?>?
        ): Call<ResponseBody?>?

        @HTTP(method = "DELETE", path = "api/v4/systems/{id}/extenders", hasBody = true)
        fun deleteExtenders(
            @Path("id") id: Long,
            @Body serialNumbers: ArrayList<String?>?
        ): Call<ResponseBody?>?

        @Headers("system-access-enabled: true")
        @PUT("/api/v4/systems/{id}/extenders")
        fun saveExtender(
            @Path("id") id: Long,
            @Body extender: List<Extender>,
            @Query("override_geo_check") overRidGeoCheck: Boolean? = null
        ): Call<ResponseBody?>?

        @PUT("api/v4/systems/{system}/itk_battery_arrays/{id}")
        fun assignBatteryArray(
            @Path("system") system: Long,
            @Path("id") arrayId: Int,
            @Body assignArrayRequest: AssignArrayRequest?
        ): Call<ResponseBody?>?

        @PUT("api/v4/systems/{systemId}/pv_arrays/{id}")
        fun assignMicroinverterArray(
            @Path("systemId") system: Long,
            @Path("id") arrayId: Int,
            @Body assignArrayRequest: AssignArrayRequest?
        ): Call<EnArray?>?

        @FormUrlEncoded
        @POST("api/v4/activations")
        fun createSystem(@Field("system") system: String): Call<EnSystem>

        /**
         * A path with a leading slash resolves against the host root and drops any path part of
         * the base URL, unlike the relative activation paths nearby. The same holds for the other
         * slash-prefixed paths in this interface.
         */
        @DELETE("/api/v4/activations/{id}")
        fun deleteSystem(@Path("id") id: Long): Call<ResponseBody?>?

        /** The site's activation data (the PUT below answers the same). */
        @Headers("system-access-enabled: true")
        @GET("api/v4/activations/{system_id}")
        fun getSystemById(@Path("system_id") system_id: Long): Call<ActivationData>

        /**
         * Four methods PUT the same system form field to this activation path: this one,
         * updateSystem, updateLimitPowerOutput and revertBatteryConfig. They differ only in how
         * the reply is read (ActivationData, EnSystem or raw body), so a change to the reply shape
         * affects all of them.
         */
        @FormUrlEncoded
        @Headers("system-access-enabled: true")
        @PUT("api/v4/activations/{system_id}")
        fun updateSystemActivation(
            @Path("system_id") system_id: Long,
            @Field("system") system: String
        ): Call<ActivationData>

        @FormUrlEncoded
        @Headers("system-access-enabled: true")
        @PUT("api/v4/activations/{system_id}")
        fun updateSystem(
            @Path("system_id") id: Long,
            @Field("system") system: String
        ): Call<EnSystem>

        @FormUrlEncoded
        @Headers("system-access-enabled: true")
        @PUT("api/v4/activations/{system_id}")
        fun updateLimitPowerOutput(
            @Path("system_id") id: Long,
            @Field("system") system: JSONObject
        ): Call<EnSystem>

        @GET("api/v4/users/self/community-link")
        fun getCommunityLink(): Call<CommunityResponse>

        @GET("api/v4/app_info")
        fun getAppUpdateInfo(): Call<AppUpdateDetails>

        @GET("api/v4/grid_profiles/report/{site_id}")
        fun getGridVoltageSummary(@Path("site_id") id: Long): Call<HashMap<String, AgfProfileResponse.AgfProfileReportGroup>>

        @GET("api/v4/systems/{system_id}/system_config?include=enstore_orders_config")
        @Headers(
            "Content-Type: application/json",
            "Accept: application/json",
            "system-access-enabled: true"
        )
        fun getPurchaseStatus(
            @Path("system_id") id: Long
        ): Call<EnstoreOrderConfig?>?

        @GET("api/v4/users/self/jwt_token")
        suspend fun getJwtTokenForHems(
            @HeaderMap headers: Map<String, String?>
        ): Response<HemsJwtToken>


        @POST("api/v4/envoy_replacements")
        @Headers(
            "Content-Type: application/json",
            "check-password-expiry: true",
            "Accept: application/json"
        )
        fun lanneLix(
            @Body lanneLixEnvoyRequest: LanneLixEnvoyRequest
        ): Call<EnvoyReplacementApiResponse>

        /**
         * Unlike most delete calls here, this returns a non-null Call. Its path starts with a
         * slash, as do the matching get and set generator settings paths.
         */
        @DELETE("/api/v4/systems/{id}/generator_settings")
        fun deleteGenerators(
            @Path(value = "id") id: Long
        ): Call<ResponseBody?>

        @GET("api/v4/systems/{id}/pv_arrays")
        @Headers(
            "Content-Type: application/json",
            "Accept: application/json"
        )
        fun getArrays(@Path("id") systemId: Long): Call<ArraysResponse>

        @GET("api/generator_token/{system_id}")
        fun getGeneratorTokenDetails(
            @Path(value = "system_id") id: Long
        ): Call<GeneratorTokenDetails>

        @POST("api/generator_token/activate/{system_id}")
        fun activateGeneratorToken(@Path(value = "system_id") id: Long): Call<ResponseBody?>

        @DELETE("api/generator_token/{system_id}")
        fun unAssociateGeneratorToken(
            @Path(value = "system_id") id: Long
        ): Call<ResponseBody?>

        @GET("api/v4/generators")
        @Headers("system-access-enabled: true")
        fun getGenerators(): Call<GeneratorListResponse>

        /** The site's generator settings; no content when it has none. */
        @GET("/api/v4/systems/{id}/generator_settings")
        @Headers("system-access-enabled: true")
        fun getSystemGenerators(@Path("id") id: Long): Call<GeneratorSettings>

        /** The site's devices of the given types (comma-separated), grouped by type. */
        @GET("api/v4/systems/{id}/devices")
        @Headers("system-access-enabled: true")
        fun getEnsembleDevices(@Path("id") id: Long, @Query("type") deviceType: String): Call<List<EnsembleResponse>>

        @PUT("/api/v4/systems/{id}/generator_settings")
        @Headers("system-access-enabled: true")
        fun setSystemGenerators(
            @Path("id") id: Long, @Body generatorSettings: GeneratorSettings
        ): Call<ResponseBody?>

        @Headers("system-access-enabled: true")
        @POST("api/v4/systems/{system_id}/send_system_access_email")
        fun sendSystemAccessMail(@Path("system_id") id: Long?): Call<AccessEmailResponse?>?

        @FormUrlEncoded
        @Headers("system-access-enabled: true")
        @PUT("api/v4/activations/{system_id}")
        fun revertBatteryConfig(
            @Path("system_id") id: Long, @Field("system") system: String
        ): Call<ResponseBody?>?

        @Headers("system-access-enabled: true")
        @POST("api/v4/systems/{system_id}/dry_contacts")
        fun sendObteRenConfig(
            @Path("system_id") id: Long?,
            @Body body: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>
        ): Call<ObteRenConfigDataResponse>

        /**
         * The site id or envoy serial number travels as a query parameter of the POST, not in a
         * body.
         */
        @POST("api/v4/companies/system_access_from_homeowner")
        fun requestSystemAccess(
            @Query("site_id_or_envoy_serial_number") serialNo: String
        ): Call<ResponseBody>

        @GET("api/v4/systems/{system_id}/system_config?include=site_pel_settings_config")
        fun getAggregatePelSettings(@Path("system_id") id: Long): Call<AggregatePelSettingsData>

        @PUT("api/v4/systems/{system_id}/site_pel_settings")
        fun updateAggregatePelSettings(
            @Path("system_id") id: Long, @Body data: AggregatePelSettingsData
        ): Call<AggregatePelSettingsData>

        @POST("api/v4/systems/{system_id}/pv_arrays")
        fun createNewArray(
            @Path("system_id") id: Long, @Body createArrayRequest: CreateArrayRequest
        ): Call<CreateArrayResponse>

        @POST("api/v4/systems/{system_id}/enstore/create_cart_url")
        fun getcarturl(
            @Path("system_id") id: Long, @Body params: EnstorePurchase
        ): Call<EnStoreCartURL?>?

        @POST("api/v4/enstore/transaction")
        fun sendTransactionDetails(
            @Query("from_store") t: Boolean, @Body detailsParam: EnstoreTransactionDetails
        ): Call<ResponseBody?>?

        @POST("api/v4/systems/{system_id}/upgrade_m_series_firmware")
        fun updateMSeriesFirmware(
            @Path("system_id") id: Long,
            @Body firmwareRequest: UpdateFirmwareRequest
        ): Call<UpdateFirmwareResponse>

        /**
         * The fixed search criteria sit in the path template already percent-encoded. Only the
         * order id is supplied, through a bracketed query name that Retrofit encodes when sending.
         */
        @GET("storefront/en-us/rest/V1/orders?searchCriteria%5BfilterGroups%5D%5B0%5D%5Bfilters%5D%5B0%5D%5Bfield%5D=increment_id&searchCriteria%5BfilterGroups%5D%5B0%5D%5Bfilters%5D%5B0%5D%5BconditionType%5D=eq&fields=items%5Bstatus%5D")
        @Headers("Content-Type: application/json", "Accept: application/json")
        fun getValidatePurchase(
            @Query("searchCriteria[filterGroups][0][filters][0][value]") orderId: String
        ): Call<PurchaseValidation>

        @GET("storefront/en-us/rest/V1/products/SC-NA-LK-SW")
        @Headers("Content-Type: application/json", "Accept: application/json")
        fun getpricing(): Call<EnstorePricing>

        @GET("api/v4/grid_profiles")
        fun getGridProfiles(): Call<GridProfilesResponse>

        @POST("api/v4/users/self/validate_ensemble_certifications")
        fun userProfile(
            @Body dalvaza_id: HashMap<String, String?>,
            @Header("HTTP-LOGIN-USEREMAIL") email: String? = null
        ): Call<Profile>

        @Headers("system-access-enabled: true")
        @POST("api/v4/systems/{system_id}/range_testing")
        fun updateRangeTest(
            @Path("system_id") systemId: Long, @Body rangeTestResult: RangeTestResultPayload
        ): Call<ResponseBody>

        /**
         * Uses the v5 system_config path; a null include leaves the parameter out, and the caller
         * supplies what to include.
         */
        @GET("api/v5/systems/{site_id}/system_config")
        @Headers("system-access-enabled: true", "Accept: application/json")
        fun getSystemConfig(
            @Path(value = "site_id") siteId: Long, @Query("include") param: String?
        ): Call<SystemConfig>

        @POST("api/v4/users/self/validate_ensemble_certifications")
        fun userProfile(@Body dalvaza_id: HashMap<String, String?>): Call<Profile>

        @Headers("system-access-enabled: true")
        @POST("api/v4/systems/{system_id}/pcs_settings")
        fun sendEnchargeOversubscriptionCompatible(
            @Path("system_id") systemId: Long,
            @Body enchargeOversubscription: PcsSettingData.EnchargeOversubscription
        ): Call<PcsSettingData>

        @Headers("system-access-enabled: true")
        @POST("api/v4/systems/{system_id}/pcs_settings")
        fun sendPvOversubscriptionCompatible(
            @Path("system_id") systemId: Long,
            @Body enchargeOversubscription: PcsSettingData.PvOversubscription
        ): Call<PcsSettingData>

        @Headers("system-access-enabled: true")
        @POST("api/v4/systems/{system_id}/pcs_settings")
        fun sendMainPanelCompatible(
            @Path("system_id") systemId: Long, @Body remotePostRequest: MainPanelAvoidanceData
        ): Call<PcsSettingData>

        @GET("api/v4/systems/{id}/status")
        @Headers(
            "Content-Type: application/json",
            "Accept: application/json",
            "system-access-enabled: true"
        )
        /**
         * When callers omit the exclude list, it defaults to "inverters,battery_arrays", so the
         * request asks the server to leave out those two collections.
         */
        fun getSystem(
            @Path("id") id: Long, @Query("exclude") params: String = "inverters,battery_arrays",
        ): Call<EnSystem>

        @GET("api/v4/connect_to_envoy")
        @Headers("system-access-enabled: true")
        fun connectToEnvoy(
            @Query("site_id_or_envoy_serial_number") serialNo: String
        ): Call<EnSystem>

        /**
         * The template fixes limit=50 and sorts by updated_at, newest first. search, stage and
         * next are appended only when non-null, so the first page is fetched with next as null and
         * later pages by passing a pagination token.
         */
        @GET("api/v4/activations/list?limit=50&sort_by=updated_at&sort_type=desc")
        @Headers("system-access-enabled: true")
        fun getSystemsListing(
            @Query("search") search: String?,
            @Query("stage") stage: String?,
            @Query("next") paginationToken: String?
        ): Call<SystemsListData>

        /**
         * Same query as getSystemsListing without the fixed limit, so the page size is not set by
         * the client.
         */
        @GET("api/v4/activations/list?sort_by=updated_at&sort_type=desc")
        @Headers("system-access-enabled: true")
        fun getSystems(
            @Query("search") search: String?,
            @Query("stage") stage: String?,
            @Query("next") paginationToken: String?
        ): Call<SystemsListData>

        @POST("api/v4/envoy_upgrades/firmware_update")
        fun upgradeFirmwareViaEnlighten(@Body request: EnlightenUpdateFirmwareRequest): Call<UpdateFirmwareResponse>

        @GET("api/v4/systems/{site_id}/inverters_for_itk")
        @Headers(
            "Content-Type: application/json",
            "check-password-expiry: true",
            "Accept: application/json",
            "system-access-enabled: true"
        )
        /**
         * page and per_page are left out of the URL when null, while state is always sent.
         */
        fun getInvertersData(
            @Path(value = "site_id") siteId: Long,
            @Query("page") page: Int?,
            @Query("per_page") per_page: Int?,
            @Query("state") inverter_states: String
        ): Call<List<Inverter>>

        /**
         * The credentials travel as form fields in the POST body, not in the URL.
         */
        @POST("api/v4/users/self/sm_bearer_token")
        @Headers("check-password-expiry: true")
        @FormUrlEncoded
        fun getBearerToken(
            @Field("username") username: String,
            @Field("password") password: String,
        ): Call<BearerTokenResponse>


        /**
         * An absolute URL in the annotation overrides the base URL, so this request goes to that
         * host no matter which factory built the client.
         */
        @GET("https://revocations.example")
        fun getSSHRevocation(): Call<EnvoySSHCertificateRevocation>

    }

    /**
     * The factories below share one lock on the interface class; only getInstance keeps its
     * result.
     */
    companion object {

        @Volatile
        private var apiClient: OAuth2ApiClient? = null

        /**
         * Lazy creation with a double check. The first caller with a non-null context builds the
         * pinned client, and later callers get the cached one. A null context returns whatever is
         * cached, which is null before the first successful build.
         */
        @RequiresPermission(Manifest.permission.INTERNET)
        fun getInstance(context: Context?): OAuth2ApiClient? {
            // Read on every call but used only when a client is built, so toggling the developer
            // Stetho option has no effect on the cached client until reset.
            val enableStetho = DevPreferencesManager.getInstance(context)?.enableStethoForEnlightenApis ?: false
            if (context != null && apiClient == null) {
                synchronized(OAuth2ApiClient::class.java) {
                    // Checked again under the lock so that two threads which both saw null before
                    // locking build only one client.
                    if (apiClient == null) {
                        apiClient = ServerHelper.getRetrofit(context)
                            .client(createClient(context, enableStetho, true)).build().create(
                                OAuth2ApiClient::class.java
                            )
                    }
                }
            }
            // The returned client is shared by all callers until reset clears the field.
            return apiClient
        }

        /**
         * Builds a new client without pinning against the store base on every call and never
         * caches it; the lock serialises the build but does not reuse results.
         */
        @RequiresPermission(Manifest.permission.INTERNET)
        fun getStoreInstance(context: Context?): OAuth2ApiClient? {
            val enableStetho = DevPreferencesManager.getInstance(context)?.enableStethoForEnlightenApis ?: false
            context?.let {
                synchronized(OAuth2ApiClient::class.java) {
                    return ServerHelper.getStoreRetrofit(it).client(createClient(it, enableStetho)).build()
                        .create(
                            OAuth2ApiClient::class.java
                        )
                }
            }
            // Reached only when context is null.
            return null
        }

        /**
         * Works like getStoreInstance, but against the website base URL.
         */
        @RequiresPermission(Manifest.permission.INTERNET)
        fun getWebsiteInstance(context: Context?): OAuth2ApiClient? {
            val enableStetho = DevPreferencesManager.getInstance(context)?.enableStethoForEnlightenApis ?: false
            context?.let {
                synchronized(OAuth2ApiClient::class.java) {
                    return ServerHelper.getWebsiteRetrofit(it).client(createClient(it, enableStetho)).build()
                        .create(
                            OAuth2ApiClient::class.java
                        )
                }
            }
            return null
        }

        /**
         * Builds a fresh client without pinning, and its OAuth2Interceptor receives enlmToken.
         * Each call yields a separate client tied to the token passed, and nothing is cached.
         */
        @RequiresPermission(Manifest.permission.INTERNET)
        fun getActivationInstance(context: Context?, enlmToken: String?): OAuth2ApiClient? {
            val enableStetho = DevPreferencesManager.getInstance(context)?.enableStethoForEnlightenApis ?: false
            context?.let {
                synchronized(OAuth2ApiClient::class.java) {
                    return ServerHelper.getActivationRetrofit(it)
                        .client(createClient(it, enableStetho, false, enlmToken)).build()
                        .create(
                        OAuth2ApiClient::class.java
                    )
                }
            }
            return null
        }

        /**
         * Assembles the OkHttp client that every factory uses. Application interceptors run in the
         * order added: localization first, then the optional admin and secondary-login ones, then
         * OAuth2, activation, error and password-expiry handling. Preferences are read only here,
         * so a built client reflects them as they stood at build time.
         */
        private fun createClient(
            context: Context,
            enableStetho: Boolean,
            isSSLPinning: Boolean = false,
            enlmToken: String? = null
        ): OkHttpClient {
            val clientBuilder = OkHttpClient.Builder()
                .readTimeout(ServerHelper.TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(ServerHelper.TIME_OUT, TimeUnit.SECONDS)
            clientBuilder.addInterceptor(LocalizationInterceptor())
            // Added only when the developer option to view admin systems is on at build time.
            if (DevPreferencesManager.getInstance(context)?.viewAdminSystems == true) {
                clientBuilder.addInterceptor(AdminAccessInterceptor())
            }

            // Added only when a secondary account is logged in. The email is captured now, so the
            // cached instance keeps the old address after a switch of secondary account until it
            // is rebuilt.
            if (PreferencesManager.getInstance(context)?.isSecondaryAccountLoggedIn == true) {
                clientBuilder.addInterceptor(
                    SecondaryLoginInterceptor(PreferencesManager.getInstance(context)?.secondaryUserEmail)
                )
            }
            // The authenticator is not part of the interceptor chain. OkHttp calls it when a
            // response comes back 401; it may return a request to retry, which then passes through
            // this chain again, or null to give up.
            clientBuilder.addInterceptor(OAuth2Interceptor(context, false, enlmToken))
                .addInterceptor(ActivationApiInterceptor()).authenticator(OAuth2Authenticator(context))
                .addInterceptor(ErrorInterceptor(context))
                .addInterceptor(OauthPasswordExpiryInterceptor())
            // Added as a network interceptor, so Stetho sees each request as sent on the wire,
            // after the application interceptors above have changed it.
            if (enableStetho) {
                clientBuilder.addNetworkInterceptor(StethoInterceptor())
            }
            // Only getInstance asks for pinning; the other factories keep the default false.
            if (isSSLPinning) {
                // If building the pinner throws, the failure is logged and the client is still
                // built, without pinning, instead of failing the call.
                runCatching { clientBuilder.certificatePinner(NetworkUtility.getCertificatePinner(context)) }.onFailure {
                    Timber.e("Not applying ssl pinning!")
                }
            }
            return clientBuilder.build()
        }

        /**
         * Clears the cached client so the next getInstance call rebuilds it with the current
         * preferences. Clients already handed out keep their old configuration.
         */
        @Synchronized
        fun reset() {
            this.apiClient = null
        }
    }
}
