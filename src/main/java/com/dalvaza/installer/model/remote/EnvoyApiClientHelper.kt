/*
 * Builds Retrofit clients that talk to the gateway over the local network, and declares every HTTP
 * endpoint those clients can call. The short getClient and getClientForAuxUpgrade read the
 * connected gateway's IP address and serial number from PreferencesManager and pass them to the
 * full getClient. The full getClient chooses a base URL, a converter and an OkHttp client built by
 * createClient. createClient chooses between a plain HTTP client with digest authentication and an
 * HTTPS client that adds token interceptors from the database. Each client reads its preferences,
 * token and debug flags once, when it is built, so a client must be rebuilt after any of them
 * change.
 */
package com.dalvaza.installer.model.remote

import android.content.Context
import com.burgstaller.okhttp.digest.Credentials
import com.burgstaller.okhttp.digest.DigestAuthenticator
import com.dalvaza.installer.core.data.SolrovoErrorState
import com.dalvaza.installer.core.data.api.NeutralBreakerSettingRequest
import com.dalvaza.installer.core.data.envoy.AutoESSUpdateStartResponse
import com.dalvaza.installer.core.data.envoy.CellularResponse
import com.dalvaza.installer.core.data.envoy.DERDetails
import com.dalvaza.installer.core.data.envoy.EnchargeChargingDischargingObject
import com.dalvaza.installer.core.data.envoy.EnchargeDischargingObject
import com.dalvaza.installer.core.data.envoy.EnchargeRawData
import com.dalvaza.installer.core.data.envoy.EnchargeWiringTestResponse
import com.dalvaza.installer.core.data.envoy.SolrovoManualOverrideResponse
import com.dalvaza.installer.core.data.envoy.EnvoyNetworkConnectCheckResponse
import com.dalvaza.installer.core.data.envoy.EnvoyNetworkRouteResponse
import com.dalvaza.installer.core.data.envoy.EnvoyPhaseInfo
import com.dalvaza.installer.core.data.envoy.EnvoyPingResponse
import com.dalvaza.installer.core.data.envoy.EnvoyProductionResponse
import com.dalvaza.installer.core.data.envoy.EnvoySSHCertificateRevocation
import com.dalvaza.installer.core.data.envoy.EnvoyScanRequest
import com.dalvaza.installer.core.data.envoy.EnvoyScanResponse
import com.dalvaza.installer.core.data.envoy.EnvoyUpgradeResponse
import com.dalvaza.installer.core.data.envoy.EssUpdateResponse
import com.dalvaza.installer.core.data.envoy.FileEnvoyResponse
import com.dalvaza.installer.core.data.envoy.GeneratorWiringTestResponse
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.core.data.envoy.IpResponse
import com.dalvaza.installer.core.data.envoy.LiveStatusEnableResponse
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.core.data.envoy.PCSEnvoy
import com.dalvaza.installer.core.data.envoy.PCSSettingsEnvoy
import com.dalvaza.installer.core.data.envoy.PhaseSelectionInfo
import com.dalvaza.installer.core.data.envoy.PowerProductionStateData
import com.dalvaza.installer.core.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.core.data.envoy.StartWiringTestResultResponse
import com.dalvaza.installer.core.data.envoy.ZalriZoData
import com.dalvaza.installer.core.data.envoy.UpdateProfileKeyResponse
import com.dalvaza.installer.core.data.envoy.UploadServerStartApiResponse
import com.dalvaza.installer.core.data.envoy.WiringTestRequest
import com.dalvaza.installer.core.data.envoy.ZigbeeStatus
import com.dalvaza.installer.core.data.tariffandstorage.DtSchedule
import com.dalvaza.installer.core.data.tariffandstorage.DtScheduleResponse
import com.dalvaza.installer.integratorgateway.IntegratorGatewayData
import com.dalvaza.installer.model.ESUBInfo
import com.dalvaza.installer.model.data.AgfProfileRequest
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.data.BatteryModeEnvoy
import com.dalvaza.installer.model.data.BplSettings
import com.dalvaza.installer.model.data.DeleteGenerator
import com.dalvaza.installer.model.data.DevicesStatus
import com.dalvaza.installer.model.data.ObteRenEnvoyConfigPost
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponse
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponseStatus
import com.dalvaza.installer.model.data.ObteRenEnvoyStatusPost
import com.dalvaza.installer.model.data.DynamicPELSettings
import com.dalvaza.installer.model.data.EnsembleStatusResponse
import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.model.data.GenScheduleRequest
import com.dalvaza.installer.model.data.GeneratorProfile
import com.dalvaza.installer.model.data.GeneratorsStatus
import com.dalvaza.installer.model.data.GeneratorsStatusForToggleSwitch
import com.dalvaza.installer.model.data.Iq8OverrideGridTiedRequest
import com.dalvaza.installer.model.data.ItkStateRequest
import com.dalvaza.installer.model.data.NamePlateRatingEnvoy
import com.dalvaza.installer.model.data.SetZalleRioResponse
import com.dalvaza.installer.model.data.can.CanDeviceList
import com.dalvaza.installer.model.data.can.CanEnsembleProvisionRequest
import com.dalvaza.installer.model.data.can.CommsKitProvisionRequest
import com.dalvaza.installer.model.data.can.CommsKitUpdateRequest
import com.dalvaza.installer.model.data.can.SetEnsembleVersionRequest
import com.dalvaza.installer.model.data.devices.AggregateSOC
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnvoyData
import com.dalvaza.installer.model.data.envoy.ChannelsResponse
import com.dalvaza.installer.model.data.envoy.DciRequestPayload
import com.dalvaza.installer.model.data.envoy.DciResponse
import com.dalvaza.installer.model.data.envoy.EnsembleDevice
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.model.data.envoy.EnsembleRawData
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.envoy.EnvoyDevicesProvision
import com.dalvaza.installer.model.data.envoy.EnvoyLoadControlKits
import com.dalvaza.installer.model.data.envoy.EnvoyPcuDevice
import com.dalvaza.installer.model.data.envoy.EnvoyStatus
import com.dalvaza.installer.model.data.envoy.EnvoyVersionResponse
import com.dalvaza.installer.model.data.envoy.EnvoyWirelessResponse
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.InverterAgfPhaseResponse
import com.dalvaza.installer.model.data.envoy.InverterAgfStatusResponse
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.data.envoy.OldTariffRequest
import com.dalvaza.installer.model.data.envoy.ZigbeeProvisionRequest
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.intercepter.ErrorInterceptor
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.ApiResultAdapterFactory
import com.dalvaza.installer.utils.NativeClass
import com.dalvaza.installer.view.support.braledex.model.EnsembleReplacementRequest
import com.dalvaza.installer.view.support.braledex.model.EnsembleReplacementResponse
import com.dalvaza.installer.view.systems.daltenor.encharge.DERPhaseRequest
import com.dalvaza.installer.view.systems.provision.FrequencyRequest
import com.dalvaza.installer.view.systems.provision.integratedgateway.models.IGProvisionConfig
import com.facebook.stetho.okhttp3.StethoInterceptor

import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.TlsVersion

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

import timber.log.Timber

/**
 * Keeps no state between calls. Every getClient call builds a new Retrofit instance and a new
 * OkHttpClient, so clients never share a connection pool or a token.
 */
object EnvoyApiClientHelper {

    /**
     * Uses the stored connected IP when there is one, and otherwise a fixed fallback host. The
     * stored serial number is passed on in both cases and may be null. Because the full overload
     * returns a non-null client, the elvis branch runs only when the stored IP is null, and the
     * result is never null even though the return type allows it. For example, a stored IP with no
     * stored serial gives a client for that IP that has no digest authenticator on plain HTTP.
     */
    @JvmOverloads
    fun getClient(context: Context, increaseTimeout: Boolean = false, overrideUsername: Boolean = false): EnvoyApiClient? {
        val envoyIp = PreferencesManager.getInstance(context)?.connectedEnvoyIp
        val serialNumber = PreferencesManager.getInstance(context)?.connectedEnvoySerialNumber
        val envoyApiClient = if (envoyIp != null) {
            getClient(context, envoyIp, serialNumber, increaseTimeout, overrideUsername = overrideUsername)
        } else null
        return envoyApiClient ?:
        getClient(context, "172.30.1.1", serialNumber, increaseTimeout, overrideUsername = overrideUsername)
    }
    
    /*
    * Client used for aux upgrade requests (served on port 8666).
    */
    fun getClientForAuxUpgrade(context: Context, increaseTimeout: Boolean = false, overrideUsername: Boolean = false): EnvoyApiClient? {
        // Resolves the host and serial number the same way as getClient. isAuxUpgradeRequest =
        // true gives a base URL on port 8666 with the plain HTTP client, even when token mode is
        // enabled. This method has no JvmOverloads, so Java callers must pass all three arguments.
        val envoyIp = PreferencesManager.getInstance(context)?.connectedEnvoyIp
        val serialNumber = PreferencesManager.getInstance(context)?.connectedEnvoySerialNumber
        val envoyApiClient = if (envoyIp != null) {
            getClient(context, envoyIp, serialNumber, increaseTimeout, isAuxUpgradeRequest = true, overrideUsername = overrideUsername)
        } else null
        return envoyApiClient ?:
        getClient(context, "172.30.1.1", serialNumber, increaseTimeout, isAuxUpgradeRequest = true, overrideUsername = overrideUsername)
    }

    /**
     * JvmOverloads lets Java pass only a prefix of the defaulted parameters. The call adapter
     * factories are tried in the order they are added, RxJava2 first and then
     * ApiResultAdapterFactory. increaseTimeout and overrideUsername go straight on to
     * createClient.
     */
    @JvmOverloads
    fun getClient(context: Context, ip: String, serialNumber: String? = null, increaseTimeout: Boolean = false, isAuxUpgradeRequest : Boolean = false, overrideUsername: Boolean = false): EnvoyApiClient {
        val xmlConverterFactory = SimpleXmlConverterFactory.create()
        // Wraps the lenient Gson converter from ServerHelper and a SimpleXml converter in one
        // qualified factory. That one factory handles every request body and response type that
        // Retrofit's built-in converters do not claim.
        val factory =
            JsonAndXmlConverters.QualifiedTypeConverterFactory(
                ServerHelper.gsonConverterLenient, xmlConverterFactory
            )
        // The Stetho network interceptor is added only when this developer preference is set. A
        // missing preferences instance counts as false.
        val showStetho = DevPreferencesManager.getInstance(context)?.enableStethoForEnvoyApis
            ?: false

        val isAuxUpgradeEntrezEnabled = PreferencesManager.getInstance(context)?.isEntrezSupported ?: false
        val envoyIpPingUrl = if (isAuxUpgradeEntrezEnabled)
            "https://${ip}/" else "http://${ip}/"
        // The port 8666 URL has no trailing slash, but OkHttp parses it with a root path. Relative
        // paths therefore resolve to host:8666/<path>. Endpoint paths that start with "/" resolve
        // against the host root, which here is the same place because neither base URL has a path.
        val envoyIpUrl = if (isAuxUpgradeRequest) {
            "http://${ip}:8666"
        } else {
            envoyIpPingUrl
        }

        /**
         *  Use isEntrezEnabled value to connect with Envoy normal scope.( port 80/443).
         *  During the AUX upgrade using port 8666.each case use seperate base url.
         *
         */
        return Retrofit.Builder()
            .baseUrl(envoyIpUrl)
            .addConverterFactory(factory)
            .client(
                createClient(
                    context,
                    serialNumber,
                    increaseTimeout,
                    showStetho,
                    !isAuxUpgradeRequest && isAuxUpgradeEntrezEnabled,
                    overrideUsername = overrideUsername
                )
            )
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addCallAdapterFactory(ApiResultAdapterFactory())
            .build()
            .create(EnvoyApiClient::class.java)
    }

    /**
     * Builds the HTTPS token client only when isEntrezEnabled is true, and the plain HTTP client
     * otherwise. Both builders either return a built client or throw, so the nullable return type
     * is never null in practice. overrideUsername is forwarded only to the plain branch.
     */
    private fun createClient(
        context: Context,
        serialNumber: String? = null,
        increaseTimeout: Boolean = false,
        showStethoInterceptor: Boolean,
        isEntrezEnabled: Boolean,
        overrideUsername: Boolean = false
    ): OkHttpClient? {
        return if (isEntrezEnabled) {
            getHttpsClient(context, serialNumber, increaseTimeout, showStethoInterceptor)
        } else {
            getHttpClient(context, serialNumber, increaseTimeout, showStethoInterceptor,overrideUsername)
        }

    }

    /**
     * Builds the plain HTTP client. It has longer timeouts on request, optional digest
     * authentication keyed by the serial number, and the shared error and Stetho interceptors.
     */
    private fun getHttpClient(context: Context, serialNumber: String?, increaseTimeout: Boolean, showStethoInterceptor: Boolean, overrideUsername: Boolean): OkHttpClient? {
        // Triples the shared timeout when a longer wait is requested. For example, a TIME_OUT of
        // 30 gives 90 seconds for both read and write.
        val timeout = if (increaseTimeout)
            ServerHelper.TIME_OUT * 3
        else ServerHelper.TIME_OUT
        // Only the read and write timeouts are set, so the connect timeout stays at OkHttp's
        // default. retryOnConnectionFailure lets OkHttp retry a request after a connection-level
        // failure instead of failing it straight away.
        val httpClientBuilder = OkHttpClient.Builder()
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
        // The digest authenticator is attached only when a serial number is known. OkHttp calls it
        // on a 401 challenge and resends the request with credentials. The user is always
        // "installer", and the password is whatever NativeClass.emupwGetMobilePasswd returns for
        // that serial number and user.
        if (serialNumber != null) {
            httpClientBuilder
                .authenticator(
                    DigestAuthenticator(
                        Credentials(
                            "installer",
                            NativeClass.emupwGetMobilePasswd(serialNumber, "installer")
                        )
                    )
                )
        }

        // ErrorInterceptor is an application interceptor, so it sees each call once. Stetho is a
        // network interceptor, so it also sees the follow-up requests that the digest
        // authenticator sends after a 401.
        httpClientBuilder.addInterceptor(ErrorInterceptor(context))
        if (showStethoInterceptor) {
            httpClientBuilder.addNetworkInterceptor(StethoInterceptor())
        }
        return httpClientBuilder.build()
    }

    /**
     * Builds the client used in token mode. It has a custom TLS setup, one fixed connection spec,
     * the same timeouts as the plain client, and token interceptors when a serial number can be
     * found. It never adds a digest authenticator.
     */
    private fun getHttpsClient(
        context: Context,
        serialNumber: String?,
        increaseTimeout: Boolean,
        showStethoInterceptor: Boolean
    ): OkHttpClient? {
        try {
            val trustAllCert =
                arrayOf<TrustManager>(TrustAllManager())
            val sslContext =
                SSLContext.getInstance("SSL")
            sslContext.init(null, trustAllCert, SecureRandom())
            /**
             * Connection spec with TLS 1.0 - 1.2 and an explicit list of cipher suites
             *  */
            val spec = ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .allEnabledCipherSuites()
                .allEnabledTlsVersions()
                .cipherSuites(
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA256,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA
                ).build()
            // Passing a single-element spec list means OkHttp offers only this spec and has no
            // cleartext or fallback spec. Each builder call on the spec replaces the earlier
            // setting of the same kind. So allEnabledTlsVersions clears the explicit version list,
            // and the last cipherSuites call leaves the eight listed suites as the only ones
            // offered.
            val httpClientBuilder =  OkHttpClient.Builder()
                .sslSocketFactory(sslContext.socketFactory, TrustAllManager())
                .connectionSpecs(Collections.singletonList(spec))
                .hostnameVerifier { hostname: String?, session: SSLSession? -> true }

            // Uses the same tripling rule as the plain client. The explicit Long type matches what
            // readTimeout and writeTimeout expect.
            val timeout : Long = (if (increaseTimeout)
                ServerHelper.TIME_OUT*3
            else ServerHelper.TIME_OUT)
            httpClientBuilder.readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)

            // When the caller gives no serial number, this falls back to currentEnvoySerialNumber,
            // a different preference from the connectedEnvoySerialNumber that getClient reads. If
            // both are null, the let block is skipped, and the client has no token interceptors at
            // all.
            val commissionedSerialNumber = serialNumber ?: PreferencesManager.getInstance(context)?.currentEnvoySerialNumber
            commissionedSerialNumber?.let{
                /**
                 * Falls back to the token stored for "un-commissioned" when none is stored for the serial number
                 */
                val token = DatabaseHelper.getInstance(context)?.entrezDao()
                    ?.getTokenFromSerialNumber(commissionedSerialNumber)
                // Falls back to the "un-commissioned" key only when the lookup by serial number
                // returns null or an empty list. A non-empty list whose first token is blank does
                // not trigger the fallback.
                val entrezToken =
                    if (token.isNullOrEmpty() == true) DatabaseHelper.getInstance(context)?.entrezDao()
                        ?.getTokenFromSerialNumber("un-commissioned") else token
                // Only the first stored entry is used. When it is missing or its token is null or
                // empty, the interceptor gets an empty string instead of null.
                val requestToken =
                    if (entrezToken?.getOrNull(0)?.token.isNullOrEmpty()) "" else entrezToken?.getOrNull(0)?.token
                // The token is read once here and captured by the interceptor. A token saved to
                // the database later has no effect until a new client is built.
                httpClientBuilder.addInterceptor(
                    EntrezRequestInterceptor(
                        context, requestToken.orEmpty()
                    )
                )
                // Computed exactly like requestToken, so both interceptors always receive the same
                // string.
                val responseToken =
                    if (entrezToken?.getOrNull(0)?.token.isNullOrEmpty()) "" else entrezToken?.getOrNull(0)?.token
                httpClientBuilder.addInterceptor(
                    EntrezResponseInterceptor(
                        context, responseToken.orEmpty()
                    )
                )
            }

            // Added after the token interceptors, so ErrorInterceptor runs inside them. It sees
            // the request after EntrezRequestInterceptor has handled it, and its result passes
            // through EntrezResponseInterceptor before reaching the caller.
            httpClientBuilder.addInterceptor(ErrorInterceptor(context))
            if (showStethoInterceptor) {
                httpClientBuilder.addNetworkInterceptor(StethoInterceptor())
            }
            return httpClientBuilder.build()
        } catch (e: Exception) {
            // Any exception thrown while building is logged and rethrown wrapped in
            // RuntimeException. This covers the TLS setup, the preferences and the database
            // lookups. getClient callers therefore get an exception, not a null client.
            Timber.i("Failed https client")
        throw RuntimeException(e)
        }
    }

    private fun getUserName(overrideUsername: Boolean): String{
        return if(overrideUsername) "dalvaza" else "installer"
    }

        class TrustAllManager : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return arrayOf()
            }
        }

    /**
     * Each endpoint is either a blocking or enqueueable Call, or a suspend function that returns
     * ApiResult. Several paths appear in both forms. Paths without a leading slash are relative to
     * the base URL, and the ones with a leading slash resolve against the host root.
     */
    interface EnvoyApiClient {

        /**
         * inventory.json returns a top-level JSON array, so its result type is a list and not an
         * object.
         */
        @GET("home.json")
        fun getStatus(): Call<EnvoyStatus>
        @GET("inventory.json")
        fun getInventory(): Call<ArrayList<InventoryResponse>>
        @GET("production.json")
        fun getPowerStatus(): Call<EnvoyProductionResponse>

        @GET("ivp/meters")
        fun getMeters(): Call<ArrayList<MeterResponse>>

        /**
         * Both setMeters overloads send the same PUT with the list serialized as a JSON array.
         * JvmSuppressWildcards keeps the Map value type free of wildcards in the generic signature
         * that Retrofit passes to the converter.
         */
        @PUT("ivp/meters")
        @JvmSuppressWildcards
        fun setMeters(@Body meters: List<Map<String, Any?>>): Call<ArrayList<MeterResponse>>

        /**
         * Kotlin and Java overload resolution picks this overload whenever the argument's static
         * type is ArrayList. Otherwise the List version is used, and the request on the wire is
         * identical.
         */
        @PUT("ivp/meters")
        @JvmSuppressWildcards
        fun setMeters(@Body meters: ArrayList<Map<String, Any?>>): Call<ArrayList<MeterResponse>>

        @GET("ivp/meters/readings")
        fun getMetersReadings(): Call<ArrayList<MeterReadingsResponse>>

        @GET("api/v1/production/inverters")
        fun getProductionStatus(): Call<ArrayList<ProductionStatusResponse>>

        @GET("ivp/livedata/status")
        fun getLiveStatus(): Call<LiveStatusResponse>

        /**
         * GET and PUT use the same OldTariffRequest type, so an object that was read can be edited
         * and sent back. The PUT response is parsed into the same type.
         */
        @GET("admin/lib/tariff")
        fun getTariff(): Call<OldTariffRequest>
        @PUT("admin/lib/tariff")
        fun setTariff(@Body oldTariffRequest: OldTariffRequest): Call<OldTariffRequest>

        /**
         * The body is serialized as JSON by the Gson converter. The response stays a raw
         * ResponseBody, so callers check the status or read the text themselves.
         */
        @POST("ivp/sc/setp_override")
        fun setIQBatteryDischargingStatus(@Body request: EnchargeDischargingObject): Call<ResponseBody>

        @POST("ivp/sc/sched")
        fun setEnchargeChargingDischargingStatus(@Body request: EnchargeChargingDischargingObject): Call<ResponseBody>

        /**
         * Dry-contact status lives under ivp/ensemble, while its settings use the separate ivp/ss
         * path below. Each has its own GET and POST types.
         */
        @GET("ivp/ensemble/dry_contacts")
        fun getObteRenStatus(): Call<ObteRenEnvoyGetResponseStatus>

        @POST("ivp/ensemble/dry_contacts")
        fun setObteRenStatus(@Body request: ObteRenEnvoyStatusPost): Call<ResponseBody>

        @GET("ivp/ss/dry_contact_settings")
        fun getObteRenSettings(): Call<ObteRenEnvoyGetResponse>

        @POST("ivp/ss/dry_contact_settings")
        fun setObteRenSettings(@Body request: ObteRenEnvoyConfigPost): Call<ResponseBody>

        /**
         * Kotlin callers that omit the argument send polling_duration=10. Java callers must always
         * pass a value.
         */
        @GET("admin/lib/wireless_display.json")
        fun getWireless(@Query("polling_duration") pollingDuration: Int = 10): Call<EnvoyWirelessResponse>

        @GET("ivp/cellular")
        fun getCellularInfo(): Call<CellularResponse>

        /**
         * Posts form-encoded fields to the same path that getWireless reads. The fname and button
         * fields choose the action, and the same mechanism is used by setWirelessNetwork.
         */
        @FormUrlEncoded
        @POST("admin/lib/wireless_display.json")
        fun forgetWirelessNetwork(
            @Field("fname") fname: String,
            @Field("#button_forget") button: String,
            @Field("iface") interfaceName: String
        ): Call<ResponseBody>

        /**
         * Sends the network credentials as form fields. The Int fields wps_pbc and channel are
         * written as their decimal text.
         */
        @FormUrlEncoded
        @POST("admin/lib/wireless_display.json")
        fun setWirelessNetwork(
            @Field("fname") fname: String,
            @Field("bssid") bssid: String,
            @Field("wps_pbc") wpsPBC: Int,
            @Field("essid") essid: String,
            @Field("channel") channel: Int,
            @Field("security_mode") securityMode: String,
            @Field("wificrypto") wificrypto: String,
            @Field("password") password: String,
            @Field("#button_test_and_join") button: String
        ): Call<ResponseBody>

        /**
         * The f query parameter is written into the path itself. Retrofit keeps this static query
         * and appends any Query parameters after it, as startUpgrade does with force.
         */
        @GET("installer/xapi?f=auxup")
        fun startFileUploadServer(): Call<UploadServerStartApiResponse>

        /**
         * The leading slash resolves against the host root, which matches the relative form
         * because the base URLs have no path.
         */
        @GET("/ivp/sc/version")
        fun getVersion(): Call<EnvoyVersionResponse>

        /**
         * Retrofit's built-in converters claim ResponseBody return types before any added factory.
         * The XML text therefore reaches the caller unparsed, and the caller must parse it.
         */
        @JsonAndXmlConverters.Xml
        @GET("info.xml")
        fun getInfo(): Call<ResponseBody>

        @GET("admin/lib/network_display.json")
        fun getCurrentIP(): Call<IpResponse>

        @GET("installer/xapi?f=upgrade_status")
        fun getUpgradeStatus(): Call<EnvoyUpgradeResponse>

        /**
         * GET, PUT and DELETE on prov all carry an EnvoyDevicesProvision. The same object type
         * lists the devices to add or remove.
         */
        @GET("prov")
        fun getProvision(): Call<EnvoyDevicesProvision>

        @PUT("prov")
        fun setDevices(@Body request: EnvoyDevicesProvision): Call<ResponseBody>

        /**
         * Uses the generic HTTP annotation with hasBody = true because Retrofit rejects a Body
         * parameter on a plain DELETE annotation.
         */
        @HTTP(method = "DELETE", path = "prov", hasBody = true)
        fun deleteDevices(@Body request: EnvoyDevicesProvision): Call<ResponseBody>

        /**
         * The dataraw path is declared four times with different result types: here, in the next
         * two methods and in getManualOverrideStatus. The Long id is written into the path as
         * decimal text.
         */
        @GET("ivp/ensemble/dataraw/{serial_number}")
        fun getEnchargeRawData(@Path("serial_number") serialNumber: Long): Call<EnchargeRawData>

        @GET("ivp/ensemble/dataraw/{id}")
        fun getEnsembleRawData(@Path("id") id: Long): Call<EnsembleRawData>

        @GET("ivp/ensemble/dataraw/{id}")
        suspend fun getEnsembleRawDataKtx(@Path("id") id: Long): ApiResult<EnsembleRawData>

        /**
         * Sends the serial number as a query parameter and not in the path. Retrofit URL-encodes
         * it.
         */
        @DELETE("ivp/zb/provision")
        fun deleteEnsembleDevice(@Query("serial_number") serialNumber: String): Call<ResponseBody>

        /**
         * updateSolrovo posts to the same update_all path with the same map body type, but returns
         * a raw body instead of AutoESSUpdateStartResponse.
         */
        @POST("ivp/firmware_manager/update_all")
        fun updateAllEnsembleDevices(@Body devices: HashMap<String, String>): Call<AutoESSUpdateStartResponse>

        @POST("ivp/ss/load_control")
        fun addLoadControlkits(@Body request: EnvoyLoadControlKits): Call<ResponseBody>

        /**
         * This POST sends no body at all. The result, success or failure, comes back wrapped in
         * ApiResult instead of a Call.
         */
        @POST("ivp/zb/commission")
        suspend fun sendCommissionRequest(): ApiResult<ResponseBody>

        @POST("ivp/ensemble/rma_request")
        suspend fun replacementRequest(@Body request: EnsembleReplacementRequest): ApiResult<ResponseBody>

        /**
         * clearSolrovoErrorKtx and setManualOverrideStatus post the same kind of String-to-Int map
         * to the same errors path. The map's keys and values decide what the device does.
         */
        @Headers("Content-Type: application/json", "Accept: application/json")
        @POST("ivp/ensemble/errors")
        suspend fun clearSolrovoErrorKtx(@Body request: HashMap<String, Int>): ApiResult<ResponseBody>

        @Headers("Content-Type: application/json", "Accept: application/json")
        @POST("ivp/ensemble/errors")
        fun setManualOverrideStatus(@Body request: HashMap<String, Int>): Call<ResponseBody>

        @Headers("Content-Type: application/json", "Accept: application/json")
        @POST("ivp/livedata/stream")
        fun enableLiveStatus(@Body command: HashMap<String, Int>): Call<LiveStatusEnableResponse>

        /**
         * Reverses a CT's polarity with a PUT of a String map to the meter-specific path. The GET
         * at the same path below reports whether reversal is available.
         */
        @Headers("Content-Type: application/json", "Accept: application/json")
        @PUT("ivp/meters/ctreversal/{id}")
        fun reversePolarityCT(
            @Path("id") id: String,
            @Body data: HashMap<String, String>
        ): Call<ResponseBody>

        @GET("ivp/meters/ctreversal/{id}")
        fun getCTReverseAvailabilityStatus(@Path("id") id: String): Call<ResponseBody>

        /**
         * There are two reset routes. This one posts a map body to ivp/zb, while the next two put
         * the serial number in the ivp/ensemble path and send no body.
         */
        @Headers("Content-Type: application/json", "Accept: application/json")
        @POST("ivp/zb/reset_device")
        fun resetDeviceForSolrovoManualOverride(@Body command: java.util.HashMap<String, String>): Call<ResponseBody>

        @Headers("Content-Type: application/json", "Accept: application/json")
        @POST("ivp/ensemble/reset_device/{serial_number}")
        suspend fun resetCommandToEnsemble( @Path("serial_number") serialNumber: String ): ApiResult<ResponseBody>

        @Headers("Content-Type: application/json", "Accept: application/json")
        @POST("ivp/ensemble/reset_device/{serial_number}")
        fun resetCanDeviceForSolrovoManualOverride(@Path("serial_number") serialNumber: String): Call<ResponseBody>

        /**
         * Reads the same dataraw path as getEnsembleRawData, but parses it into
         * SolrovoManualOverrideResponse.
         */
        @GET("ivp/ensemble/dataraw/{id}")
        fun getManualOverrideStatus( @Path("id") id: Long): Call<SolrovoManualOverrideResponse>

        /**
         * firmware_manager/config takes three body shapes: a String map here, a String-to-Any map
         * in essAutoUpdate, and SetEnsembleVersionRequest in setEnsembleVersion.
         */
        @Headers("Content-Type: application/json", "Accept: application/json")
        @POST("ivp/firmware_manager/config")
        fun setMeterConfigStatus(@Body command: HashMap<String, String>): Call<ResponseBody>

        @GET("admin/lib/dtschedule")
        fun getDtSchedule(): Call<DtSchedule>

        @POST("admin/lib/dtschedule")
        fun setDtSchedule(@Body dtSchedule: DtSchedule): Call<DtScheduleResponse>

        @POST("ivp/firmware_manager/update_all")
        fun updateSolrovo(@Body data: HashMap<String, String>): Call<ResponseBody>

        /**
         * The upgrade endpoints differ only in the f query value. Their order of use is decided by
         * callers, not by this interface.
         */
        @GET("installer/xapi?f=upgrade_init")
        fun initUpgrade(): Call<ResponseBody>

        @GET("installer/xapi?f=restart_page_process")
        fun restartPageProcess(): Call<ResponseBody>

        /**
         * A null force value makes Retrofit leave that query parameter out. startUpgradePkgfile
         * takes a non-null String and always sends it.
         */
        @GET("installer/xapi?f=upgrade_start")
        fun startUpgrade(@Query("force") force: String?): Call<EnvoyUpgradeResponse>

        @GET("installer/xapi?f=upgrade_resume")
        fun startUpgradePkgfile(@Query("force") force: String): Call<EnvoyUpgradeResponse>

        @GET("installer/upgrade_status")
        fun getBaseUpgradeStatus(): Call<EnvoyUpgradeResponse>

        @GET("installer/upgrade_start")
        fun startBaseUpgrade(): Call<EnvoyUpgradeResponse>

        @POST("ivp/firmware_manager/config")
        fun essAutoUpdate(@Body data: HashMap<String, Any>): Call<EssUpdateResponse>

        /**
         * The Any result type makes Gson build generic maps, lists, strings, numbers and booleans
         * from the JSON.
         */
        @POST("ivp/firmware_manager/update_single")
        fun updateEnsembleDevice(@Body devices: HashMap<String, Int>): Call<Any>

        /**
         * Sends the phase list as a JSON array with PUT to the .json path. getInvertersAgfStatus
         * reads a path without the .json suffix.
         */
        @PUT("installer/agf/inverters_status.json")
        fun setACBPhase(@Body data: List<PhaseSelectionInfo>) : Call<ResponseBody>

        @PUT("installer/agf/set_profile")
        fun setAgfProfile(@Body profile: AgfProfileRequest) : Call<SetZalleRioResponse>

        @PUT("installer/agf/set_profile")
        suspend fun setAgfProfileKtx(@Body profile: AgfProfileRequest) : ApiResult<SetZalleRioResponse>

        /**
         * Both query parameters are required, and the report comes back as a raw body.
         */
        @GET("installer/agf/details")
        fun getAgfProfileDetailsReport(
            @Query("language") language: String,
            @Query("selected_profile") profileId: String
        ) : Call<ResponseBody>

        @GET("installer/xapi?f=api_version")
        fun getApiVersion(): Call<ResponseBody>

        @GET("ivp/ensemble/inventory")
        fun getEnsembleInventory(): Call<List<EnsembleInventory>>

        /**
         * The response is a JSON object keyed by string, parsed into a map of EnsembleDevice
         * values.
         */
        @GET("ivp/ensemble/device_status")
        fun getEnsembleDeviceStatus(@Query("serial_num") serialNumber: String): Call<Map<String, EnsembleDevice>>

        @POST("ivp/ss/gen_delete")
        fun deleteGenerator(@Body request: DeleteGenerator): Call<ResponseBody>

        /**
         * The generator config, schedule and mode endpoints each read and write the same type with
         * GET and POST on one path. Only gen_delete and gen_profile are write-only.
         */
        @GET("ivp/ss/gen_config")
        fun getGeneratorConfig(): Call<GenConfigResponse>

        @POST("ivp/ss/gen_config")
        fun setGeneratorConfig(@Body generatorConfig: GenConfigResponse): Call<ResponseBody>

        @GET("ivp/ss/gen_schedule")
        fun getGeneratorSchedule(): Call<GenScheduleRequest>

        @POST("ivp/ss/gen_schedule")
        fun setGeneratorSchedule(@Body generatorSchedule: GenScheduleRequest): Call<ResponseBody>

        @GET("ivp/ss/gen_mode")
        fun getGeneratorStatusForToggleSwitch(): Call<GeneratorsStatusForToggleSwitch>

        @POST("ivp/ss/gen_mode")
        fun setGeneratorStatusForToggleSwitch(@Body request: GeneratorsStatusForToggleSwitch): Call<ResponseBody>

        @POST("ivp/ss/gen_profile")
        fun setGeneratorProfile(@Body generatorProfile: GeneratorProfile): Call<ResponseBody>

        @GET("/installer/ssh_revoke_list")
        fun getSSHRevokeList(): Call<EnvoySSHCertificateRevocation>

        @POST("/installer/ssh_revoke_list")
        fun setSSHRevokeList(@Body data: EnvoySSHCertificateRevocation) : Call<EnvoySSHCertificateRevocation>

        /**
         * Posts a String-to-Boolean map as JSON. The explicit headers make the JSON content type
         * visible on the request.
         */
        @Headers("Content-Type: application/json", "Accept: application/json")
        @POST("ivp/ss/generator_meter_enable")
        fun setGenMeterState(@Body command: HashMap<String, Boolean>): Call<ResponseBody>

        /**
         * One device_provision path accepts two request types, CanEnsembleProvisionRequest and
         * CommsKitProvisionRequest. The CAN request has both a Call form and a suspend form.
         */
        @POST("ivp/ensemble/device_provision")
        fun provisionCanDevices(@Body request: CanEnsembleProvisionRequest): Call<ResponseBody>

        @POST("ivp/ensemble/device_provision")
        suspend fun provisionCommsKit(@Body request: CommsKitProvisionRequest): ApiResult<ResponseBody>

        @POST("ivp/ensemble/device_provision")
        suspend fun provisionCanDevicesKtx(@Body request: CanEnsembleProvisionRequest): ApiResult<ResponseBody>

        @POST("ivp/firmware_manager/config")
        suspend fun setEnsembleVersion(@Body request: SetEnsembleVersionRequest): ApiResult<ResponseBody>

        @GET("installer/xapi?f=update_profile_key")
        fun updateProfileKey(): Call<UpdateProfileKeyResponse>

        @GET("ivp/ensemble/submod")
        fun getEnsembleSubmod(): Call<EnvoyPcuDevice>

        /**
         * Posts to network_display.json with fname and pingip fields. The same path also serves
         * the route check, connectivity check, static IP, renew and DHCP calls below, and fname
         * selects the operation.
         */
        @FormUrlEncoded
        @POST("admin/lib/network_display.json")
        fun pingEnvoyNetwork(
            @Field("fname") fname: String,
            @Field("pingip") pingIp: String
        ): Call<EnvoyPingResponse>

        @GET("inv")
        fun getESUBInfo(): Call<ESUBInfo>

        @GET("ivp/ensemble/errors")
        fun getSolrovoErrorState(): Call<SolrovoErrorState>

        @GET("ivp/ensemble/errors")
        suspend fun getSolrovoErrorStateKtx(): ApiResult<SolrovoErrorState>

        @GET("installer/agf/inverters_status")
        fun getInvertersAgfStatus(): Call<ArrayList<InverterAgfStatusResponse>>

        @GET("installer/agf/index")
        fun getAgfProfiles() : Call<AgfProfilesResponse>

        @GET("installer/agf/index")
        suspend fun getAgfProfilesKtx() : ApiResult<AgfProfilesResponse>

        /**
         * Posts only fname, which the caller fills with the wanted state. Both the POST and the
         * GET return a String-to-Boolean map.
         */
        @FormUrlEncoded
        @POST("admin/lib/dba.json")
        fun updateTunnelConnection(
            @Field("fname") state: String
        ): Call<java.util.HashMap<String, Boolean>>

        @GET("admin/lib/dba.json")
        fun tunnelConnectionStatus(): Call<HashMap<String, Boolean>>

        /**
         * DELETE, POST and GET share the third_party/pv path. The DELETE identifies the entry by a
         * serial_number query and still parses a body.
         */
        @DELETE("/ivp/ss/third_party/pv")
        fun deleteNonDalvazaLanveDex(@Query("serial_number") serialNumber: String): Call<NonDalvazaLanveDexEnvoyData>

        @POST("/ivp/ss/third_party/pv")
        fun setNonDalvazaLanveDex(@Body data: NonDalvazaLanveDexEnvoyData): Call<NonDalvazaLanveDexEnvoyData>

        @GET("/ivp/ss/third_party/pv")
        fun getNonDalvazaLanveDexList(): Call<NonDalvazaLanveDexEnvoyData>

        @GET("/installer/agf/inverters_phase.rb")
        fun getMicroInverterPhase(): Call<ArrayList<InverterAgfPhaseResponse>>

        @GET("ivp/ss/der_settings")
        fun getDERSettings(): Call<DERDetails>

        /**
         * The GET returns a map of Boolean flags. The PUT sends PowerProductionStateData to the
         * same fixed path.
         */
        @GET("ivp/mod/603980032/mode/power")
        fun getPowerProductionState(): Call<HashMap<String, Boolean>>

        @PUT("ivp/mod/603980032/mode/power")
        fun setPowerProductionState(@Body data: PowerProductionStateData): Call<ResponseBody>

        /**
         * The GET parses only the nested PelSettings. setPELData posts and returns the full
         * AggregatePelSettingsData wrapper.
         */
        @GET("/ivp/ss/pel_settings")
        fun getPELData(): Call<AggregatePelSettingsData.PelSettings>

        @GET("ivp/ss/pcs_settings")
        fun getPcsDetail(): Call<PCSEnvoy>

        @POST("ivp/ss/pcs_settings")
        fun setPcsDetail(@Body pcs: PCSSettingsEnvoy): Call<ResponseBody>

        @POST("ivp/ss/der_settings")
        fun setDERSettings(@Body request: DERDetails): Call<DERDetails>

        @GET("/ivp/ss/dpel")
        fun getPELSettings(): Call<DynamicPELSettings>

        @POST("/ivp/ss/dpel")
        fun setPELSettings(@Body request: DynamicPELSettings): Call<ResponseBody>

        @POST("/ivp/ss/pel_settings")
        fun setPELData(@Body request: AggregatePelSettingsData): Call<AggregatePelSettingsData>

        @GET("ivp/ensemble/status")
        fun getEnsembleStatus(): Call<EnsembleStatusResponse>

        @GET("ivp/ensemble/status")
        suspend fun getEnsembleStatusKtx(): ApiResult<EnsembleStatusResponse>

        @GET("ivp/ensemble/generator")
        fun getGeneratorStatus(): Call<GeneratorsStatus>

        @GET("ivp/peb/devstatus")
        fun getDeviceStatus(): Call<DevicesStatus>

        @GET("ivp/peb/gw_cfg")
        fun getIntegratorGatewayData(): Call<IntegratorGatewayData>

        @GET("ivp/zb/pairing_status")
        fun getPairingStatus(): Call<EnsemblePairingStatus>

        @FormUrlEncoded
        @POST("admin/lib/network_display.json")
        fun checkEnvoyNetworkRoute(
            @Field("fname") fname: String
        ): Call<List<EnvoyNetworkRouteResponse>>

        @FormUrlEncoded
        @POST("admin/lib/network_display.json")
        fun checkEnvoyNetworkConnectivity(
            @Field("fname") fname: String
        ): Call<EnvoyNetworkConnectCheckResponse>

        /**
         * The defaults fname="set" and dhcp="off" apply only to Kotlin callers. The interface and
         * address fields are always required.
         */
        @FormUrlEncoded
        @POST("admin/lib/network_display.json")
        fun setStaticIp(
            @Field("fname") fname: String = "set",
            @Field("dhcp") dhcp: String = "off",
            @Field("interface") int_face: String,
            @Field("deviceip") ip: String,
            @Field("netmask") netmask: String,
            @Field("gatewayip") gatewayip: String,
            @Field("primarydns") primarydns: String,
            @Field("secondarydns") secondarydns: String
        ): Call<ResponseBody>

        @FormUrlEncoded
        @POST("admin/lib/network_display.json")
        fun renewIP(
            @Field("fname") fname: String,
            @Field("interface") int_face: String
        ): Call<ResponseBody>

        /**
         * With both defaults, a Kotlin call with no arguments posts fname=set and dhcp=on.
         */
        @FormUrlEncoded
        @POST("admin/lib/network_display.json")
        fun setDHCP(
            @Field("fname") fname: String = "set",
            @Field("dhcp") dhcp: String = "on"
        ): Call<ResponseBody>

        /**
         * Streaming stops Retrofit from buffering the whole body. The caller must read the stream
         * and close the ResponseBody, and must pass the Cookie header on every call.
         */
        @Streaming
        @GET("stream/psd")
        fun streamPsd(@Header("Cookie") cookie: String): Call<ResponseBody>

        /**
         * Polls the scan status with GET. PUT starts a scan with EnvoyScanRequest, and DELETE on
         * the same path stops it.
         */
        @GET("ivp/peb/newscan")
        fun getScanStatus(): Call<EnvoyScanResponse>

        @PUT("ivp/peb/newscan")
        fun startScan(@Body request: EnvoyScanRequest): Call<ResponseBody>

        @DELETE("ivp/peb/newscan")
        fun stopScan(): Call<ResponseBody>

        @POST("ivp/ss/sys_phase_balance")
        fun sendPhaseInfo(@Body request: EnvoyPhaseInfo): Call<ResponseBody>

        @GET("installer/pcu_comm_check")
        fun inverterCommunication(): Call<HashMap<String, Int>>

        @GET("ivp/ensemble/secctrl")
        fun getAggregateSOC(): Call<AggregateSOC>

        /**
         * Posts a String map to envoy_control. The map's contents decide the command that is sent.
         */
        @POST("ivp/ens_rest/envoy_control")
        fun rebootEnvoy(@Body request: HashMap<String, String>): Call<ResponseBody>

        /**
         * The GET and PUT for storage_setting use the same ZalriZoData type, and the PUT response
         * is parsed into it as well.
         */
        @GET("ivp/meters/storage_setting")
        fun getStorageCTStatus(): Call<ZalriZoData>

        @PUT("ivp/meters/storage_setting")
        fun setStorageCTStatus(@Body zalriZoPayload: ZalriZoData): Call<ZalriZoData>

        @GET("ivp/zb/status")
        fun getZigbeeStatus(): Call<ZigbeeStatus>

        @POST("ivp/zb/provision")
        fun setEnsembleDevices(@Body request: ZigbeeProvisionRequest): Call<ResponseBody>

        /**
         * The serial number goes in a query parameter on a DELETE with no body. The suspend
         * version below sends the same request.
         */
        @DELETE("ivp/ensemble/decommission")
        fun deleteCanEnsembleDevices(@Query("serial_number") serialNumber: String) : Call<ResponseBody>

        @DELETE("ivp/ensemble/decommission")
        suspend fun deleteCanEnsembleDevicesKtx(@Query("serial_number") serialNumber: String) : ApiResult<ResponseBody>

        @GET("ivp/ensemble/device_list")
        fun getCanDeviceStatus(): Call<CanDeviceList>

        @GET("ivp/ensemble/device_list")
        suspend fun getCanDeviceStatusKtx(): ApiResult<CanDeviceList>

        @GET("ivp/eh/devs")
        fun getDevStatus(): Call<ResponseBody>

        @POST("/ivp/ensemble/iq8_grid_mode_override")
        fun setGridTiedForIq8(@Body request: Iq8OverrideGridTiedRequest): Call<Iq8OverrideGridTiedRequest>

        @GET("ivp/firmware_manager/state")
        fun getFirmwareState(): Call<EnsembleUpdateStateData>

        @GET("ivp/firmware_manager/state")
        suspend fun getFirmwareStateKtx(): ApiResult<EnsembleUpdateStateData>

        @GET("ivp/pdm/channels")
        suspend fun getChannels(): ApiResult<ChannelsResponse>

        @PUT("installer/plc_freq_conf")
        fun setFrequency(@Body request: FrequencyRequest): Call<ResponseBody>

        @GET("/ivp/ss/batexport")
        suspend fun getBatteryMode(): ApiResult<BatteryModeEnvoy>

        @POST("/ivp/ss/batexport")
        fun setBatteryMode(@Body request: BatteryModeEnvoy): Call<ResponseBody>

        /**
         * Sends the relay command as a JSON String map. Both this call and the GETs on the same
         * path parse GridRelayResponse.
         */
        @Headers("Content-Type: application/json", "Accept: application/json")
        @POST("ivp/ensemble/relay")
        fun toggleGridRelay(@Body toggleCommand: HashMap<String, String>): Call<GridRelayResponse>

        @GET("ivp/ensemble/relay")
        fun getGridRelayStatus(): Call<GridRelayResponse>

        @GET("ivp/ensemble/relay")
        suspend fun getGridRelayStatusKtx(): ApiResult<GridRelayResponse>

        @POST("/admin/lib/itk_state")
        suspend fun setItkState(@Body request: ItkStateRequest): ApiResult<ResponseBody>

        @POST("ivp/ensemble/der_phase_detection")
        fun setPhaseDetection(@Body request: DERPhaseRequest): Call<ResponseBody>

        @GET("ivp/ensemble/rma_request")
        suspend fun getReplacementStatus():ApiResult<EnsembleReplacementResponse>

        @POST("/ivp/ss/country_code")
        suspend fun sendCountryCode(@Body data: HashMap<String, String>): ApiResult<ResponseBody>

        /**
         * Each wiring test is started with a POST of WiringTestRequest, and its result is read
         * later with a GET on the same path.
         */
        @GET("/ivp/ensemble/ec1_wiring_test")
        suspend fun fetchEnchargeWiringTestResult(): ApiResult<EnchargeWiringTestResponse>

        @POST("/ivp/ensemble/ec1_wiring_test")
        suspend fun startEnchargeWiringTest(@Body wiringTestRequest: WiringTestRequest): ApiResult<StartWiringTestResultResponse>

        @GET("/ivp/ensemble/gen_wiring_test")
        suspend fun fetchGeneratorWiringTestResult(): ApiResult<GeneratorWiringTestResponse>

        @POST("/ivp/ensemble/gen_wiring_test")
        suspend fun startGeneratorWiringTest(@Body wiringTestRequest: WiringTestRequest): ApiResult<StartWiringTestResultResponse>

        @POST("ivp/adc/relaxedparams/add")
        fun overrideMseriesParam(@Body request: HashMap<String, Any>): Call<ResponseBody>

        @PUT("ivp/arf/profile/multimode/off_grid")
        fun sendMicroGridParamsToEnvoy(@Body request: HashMap<String, Any>): Call<ResponseBody>

        @PUT("/ivp/arf/solrovo_settings.json")
        suspend fun sendSolrovoNeutralBreakerSettingKtx(@Body neutralBreakerSettingRequest: NeutralBreakerSettingRequest): ApiResult<ResponseBody>

        /**
         * The id is a String written into the path segment. The DCI payload is posted as JSON and
         * parsed back into DciResponse.
         */
        @POST("ivp/mod/{id}/torrilia/dci")
        suspend fun postTorriLiaDci(
            @Path("id") id: String,
            @Body request: DciRequestPayload
        ): ApiResult<DciResponse>


        /**
         * Sends a two-level map: the outer keys map to objects whose values may have any
         * JSON-serializable type.
         */
        @Headers("Content-Type: application/json", "Accept: application/json")
        @POST("ivp/ss/enc_settings")
        fun updateLimitPowerOutput(@Body command: HashMap<String, HashMap<String, Any>>): Call<ResponseBody>

        /**
         * Sends one multipart part to installer/upload.json. The parameter is nullable, unlike the
         * other upload methods.
         */
        @Multipart
        @POST("installer/upload.json")
        fun baseUpload(@Part file: MultipartBody.Part?): Call<FileEnvoyResponse>

        @GET("ivp/ss/der_cfg/der_gw_cfg")
        suspend fun getIntegratedGatewayConfig(): ApiResult<IGProvisionConfig>

        /**
         * The same IGProvisionConfig type is read with GET and sent with POST, and the POST
         * response is parsed into it again.
         */
        @POST("ivp/ss/der_cfg/der_gw_cfg")
        suspend fun sendIntegratedGatewayConfig(@Body request: IGProvisionConfig): ApiResult<IGProvisionConfig>

        /**
         * Shares update_single with updateEnsembleDevice, but uses a typed CommsKitUpdateRequest
         * body and a suspend result.
         */
        @POST("ivp/firmware_manager/update_single")
        suspend fun sendCommsKitFirmwareUpdate(@Body request: CommsKitUpdateRequest): ApiResult<ResponseBody>

        @Headers("Content-Type: application/json", "Accept: application/json")
        @POST("ivp/zb/set_phase")
        fun updateEnchargePhase(@Body command: java.util.HashMap<String, String>): Call<ResponseBody>

        /**
         * uploadAgfProfile and uploadAgfProfileKtx send the same multipart request. One returns a
         * Call and the other a suspend ApiResult.
         */
        @Multipart
        @POST("installer/agf/upload_profile_package")
        fun uploadAgfProfile(@Part profile: MultipartBody.Part): Call<ResponseBody>
        @Multipart
        @POST("installer/agf/upload_profile_package")
        suspend fun uploadAgfProfileKtx(@Part profile: MultipartBody.Part): ApiResult<ResponseBody>

        /**
         * Uploads through the xapi f=upload function. uploadFilePackage posts to a bare upload
         * path, which resolves against whichever base URL the client was built with.
         */
        @Multipart
        @POST("installer/xapi?f=upload")
        fun uploadFile(@Part file: MultipartBody.Part): Call<FileEnvoyResponse>

        @Multipart
        @POST("upload")
        fun uploadFilePackage(@Part file: MultipartBody.Part): Call<FileEnvoyResponse>

        /**
         * Both settings uploads post a typed JSON body to ivp/ss and return the raw response.
         */
        @POST("ivp/ss/bpl_settings")
        fun uploadBplSettings(@Body bplSettings: BplSettings): Call<ResponseBody>

        @POST("ivp/ss/battery_pcs_settings")
        fun uploadNamePlateRating(@Body namePlateRating: NamePlateRatingEnvoy): Call<ResponseBody>

    }
}
