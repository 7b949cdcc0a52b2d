/*
 * Wraps the installer's network fetches for the profile, app config, generator list, manufacturer
 * list and SSH revocation list, and stores each successful result through PreferencesManager or
 * the model types' persistData helpers. Callback methods enqueue calls on OAuth2ApiClientHelper or
 * ApiClientHelper and report to an optional CallCompleteListener, while the suspend methods use
 * OAuth2ApiClientKtxHelper or run on Dispatchers.IO. Profile fetches share profileListeners, so
 * callers that overlap are served by one request. Storing new app config is followed by a reset of
 * the four API client helpers. Firmware upgrade requests are written to the app database first,
 * and the M-series ones are later sent by processMSeriesFirmwareUpdateRequest.
 */
package com.dalvaza.installer.model.remote

import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.core.data.envoy.EnvoySSHCertificateRevocation
import com.dalvaza.installer.model.data.EnvoyUpgradeRequest
import com.dalvaza.installer.model.data.GeneratorListResponse
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.ManufacturerModels
import com.dalvaza.installer.model.data.MSeriesFirmwareUpdateRequest
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.RequestStatus
import com.dalvaza.installer.model.data.UpdateFirmwareRequest
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.modules.network.getOrNull
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.google.gson.Gson
import okhttp3.Headers
import timber.log.Timber
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

object DalvazaHelper {
    /**
     * Listeners waiting on the profile request in flight; a non-empty list means one is
     * outstanding. Entries may be null because fetchProfile adds its listener even when none was
     * passed, and null entries still count toward the size check.
     */
    private val profileListeners: MutableList<CallCompleteListener<Profile>?> = ArrayList()

    /**
     * Always sends the default locale's language code, so en-US gives "en". The email is added
     * only when no secondary account is logged in. A null PreferencesManager also takes the email
     * branch, and the email then falls back to an empty string.
     */
    private fun getRequestBody(context: Context): HashMap<String, String> {
        val requestBody: HashMap<String, String>
        val preferenceManager = PreferencesManager.getInstance(context)
        if (preferenceManager != null && preferenceManager.isSecondaryAccountLoggedIn) {
            requestBody = hashMapOf(
                "locale" to Locale.getDefault().language
            )
        } else {
            requestBody = hashMapOf(
                "locale" to Locale.getDefault().language,
                "email" to (PreferencesManager.getInstance(context)?.userEmail ?: "")
            )
        }
        return requestBody
    }

    /**
     * If getInstance returns null, nothing is sent. A failure is only logged, so any list stored
     * earlier stays in preferences. Gson writes a null response as the text null.
     */
    fun fetchCRL(context: Context) {
        OAuth2ApiClientHelper.getInstance(context)?.getSSHRevocation()?.enqueue(
                object : ApiCallback<EnvoySSHCertificateRevocation?>() {
                    override fun onSuccess(
                        response: EnvoySSHCertificateRevocation?,
                        headers: Headers,
                    ) {
                        Timber.i("Fetched revokation List Successfully")
                        PreferencesManager.getInstance(context)?.setSshcrl(Gson().toJson(response))
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("Failed to fetch revocation list")
                    }
                })
    }

    fun fetchGenerators(
        context: Context?,
        callCompleteListener: CallCompleteListener<GeneratorListResponse>? = null
    ) {
        // A null context returns without calling the listener, unlike the offline case below.
        if (context == null) return
        // When offline, the listener is told of the failure at once and no request is made.
        if (!NetworkUtility.isDeviceOnLine(context)) {
            callCompleteListener?.onComplete(false, null)
            return
        }
        OAuth2ApiClientHelper.getInstance(context)?.getGenerators()?.enqueue(object :
            ApiCallback<GeneratorListResponse?>() {
            override fun onSuccess(response: GeneratorListResponse?, headers: Headers) {
                Timber.i("Generator list fetched")

                // The generator list is stored as JSON before the listener is told, so a listener
                // reading preferences sees the new list.
                val json = Gson().toJson(response, GeneratorListResponse::class.java)
                PreferencesManager.getInstance(context)?.setGeneratorList(json)
                callCompleteListener?.onComplete(true, response)
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                // A 404 only adds a log line; it still goes through the same analytics event and
                // failure callback as any other error code.
                if (code == 404) {
                    Timber.i("User is neither a self-installer nor belongs to an Installer company")
                }
                val bundle = Bundle()
                bundle.putString("error_code", code.toString())
                AnalyticsUtil.getInstance()
                    .logEvent(context, "generator_list_loading_error", bundle)
                callCompleteListener?.onComplete(false, null)
            }
        })
    }

    /**
     * Builds a new ApiClientHelper for the current environment's versionHistoryUrl on each call.
     * The listener is typed for Profile but only ever receives null data.
     */
    fun fetchITKAppConfig(context: Context,
                          callCompleteListener: CallCompleteListener<Profile>? = null) {
        Timber.i("Get App config from firebase starts...")
        val baseUrl = Utility.getEnvironment(context).versionHistoryUrl
        ApiClientHelper.createInstance(baseUrl)
            .getITKAppConfig().enqueue(object : ApiCallback<ITKAppConfig?>() {
            override fun onSuccess(response: ITKAppConfig?, headers: Headers) {
                if (response != null) {
                    ITKAppConfig.persistData(context, response)
                    // The clients are reset only after the new config is persisted, and only when
                    // a body came back.
                    OAuth2ApiClientHelper.reset()
                    OAuthApiClientHelper.reset()
                    OAuth2ApiClientKtxHelper.reset()
                    EntrezAuthApiClientHelper.reset()
                }
                // Success is reported even when the body is null, in which case nothing is stored
                // and no client is reset.
                callCompleteListener?.onComplete(true, null)
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                callCompleteListener?.onComplete(false, null)
            }
        })
    }

     /**
      * No listener is involved: when offline it returns silently, and any exception is caught and
      * logged, so callers cannot tell whether the stored manufacturer list changed.
      */
     suspend fun fetchManufacturerList(context: Context) {
        try {
            if (!NetworkUtility.isDeviceOnLine(context)) {
                return
            }
            val mFirebaseClient = OAuth2ApiClientKtxHelper.getInstance(context)

            val apiResult = mFirebaseClient.getManufacturers()
            when (apiResult) {
                is ApiResult.Success -> {
                    val data = apiResult.data
                    Timber.i("Manufacturer Details fetch successful")
                    ManufacturerModels.persistData(context, data.response)
                }

                is ApiResult.Failure -> {
                    apiResult.data
                    Timber.i("Manufacturer Details fetch failed!")
                }
                is ApiResult.NoNetwork -> {}
            }
        } catch (e: Exception) {
            Timber.i("Exception On Manufacturer Details Fetch %s", e.message)
        }
    }

    /**
     * The flags decide who hears what. With fetchAppConfig true and allowCallback false, the
     * listener is not told of the profile result and hears only the app config outcome. With
     * fetchAppConfig false, it hears only the profile result. With both true, it can be called
     * twice, once for each.
     */
    fun fetchProfile(context: Context,
                     callCompleteListener: CallCompleteListener<Profile>? = null,
                     fetchAppConfig: Boolean = true,
                     allowCallback: Boolean = false) {
        try {
            if (!NetworkUtility.isDeviceOnLine(context)) {
                Timber.i("Network Error On Profile Fetch")
                callCompleteListener?.onComplete(false, null)
                return
            }
            val preferenceManager = PreferencesManager.getInstance(context)
            // A missing user id returns without calling the listener and without adding it to the
            // list.
            if (preferenceManager == null || preferenceManager.userId == null) return
            // Added before the size check, so the first caller makes the size 1 and is the one
            // that sends the request.
            profileListeners.add(callCompleteListener)
            Timber.i("Profile fetch request - list size : ${profileListeners.size}")
            // Only the first pending request calls the API; later ones wait for its result
            if (profileListeners.size == 1) {
                Timber.i("Call Profile fetch request api..")
                // The request body is copied into a HashMap<String, String?> to match the
                // userProfile parameter type.
                val call = OAuth2ApiClientHelper.getInstance(context)?.userProfile(
                    HashMap<String, String?>(getRequestBody(context))
                )
                    call?.enqueue(object : ApiCallback<Profile?>() {
                        override fun onSuccess(response: Profile?, headers: Headers) {
                            response?.let {
                                Utility.setLogsForUserCertifications(it)
                                Profile.persistData(context, it)
                                // The profile is persisted whatever the flags, while the callbacks
                                // depend on them. Every waiting listener receives the profile from
                                // this single response, including those added by later calls.
                                if (!fetchAppConfig || allowCallback) {
                                    profileListeners.forEach { listener ->
                                        listener?.onComplete(
                                            true,
                                            it
                                        )
                                    }
                                }
                            }
                            // A successful call with no body is reported to the waiting listeners
                            // as a failure.
                            if (response == null && (!fetchAppConfig || allowCallback)) {
                                profileListeners.forEach { listener ->
                                    listener?.onComplete(false, null)
                                }
                            }
                            // The list is cleared whether or not a profile came back, so a later
                            // fetchProfile call reaches the API again.
                            profileListeners.clear()
                        }

                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            Timber.i("Profile fetch failed $code")
                            if (!fetchAppConfig || allowCallback) {
                                profileListeners.forEach { listener ->
                                    listener?.onComplete(
                                        false,
                                        null
                                    )
                                }
                            }
                            profileListeners.clear()
                        }
                    })
            }
            // This runs for every caller, including one that only joined a pending profile
            // request, so each such call also fetches the app config.
            if(!fetchAppConfig) return
            fetchITKAppConfig(context, callCompleteListener)
        } catch (ex: Exception) {
            // Every listener in the list is failed and the list is cleared, including listeners
            // from earlier calls whose request may still be in flight.
            Timber.i("Exception  On Profile Fetch")
            profileListeners.forEach { listener ->
                listener?.onComplete(
                    false,
                    null
                )
            }
            profileListeners.clear()
        }
    }

    suspend fun addEnvoyFirmwareUpgradeRequest(context: Context, serialNumber: String, siteId: Long?) =
        withContext(Dispatchers.IO) {
            // If the application has no databaseHelper or DAO, nothing is inserted and the call
            // yields null. A missing siteId is stored as 0.
            val databaseHelper = (context.applicationContext as ITKApplication).databaseHelper
            databaseHelper?.envoyUpgradeRequestDao()?.insert(
                EnvoyUpgradeRequest(
                    serialNumber = serialNumber,
                    siteId = siteId ?: 0L
                )
            )
        }

    suspend fun addEnvoyFirmwareUpgradeRequestForEnlighten(
        context: Context,
        serialNumber: String,
        siteId: Long?,
        email: String?,
        upgradeToVersion: String
    ) = withContext(Dispatchers.IO) {
            // Joins the three values into the serialNumber column so that one device can hold
            // separate entries per account and target version. For example, S1, x and 7.0 give
            // "S1-x-7.0"; a null email appears as the text null.
            val requestId = "$serialNumber-$email-$upgradeToVersion"
            val databaseHelper = (context.applicationContext as ITKApplication).databaseHelper
            databaseHelper?.envoyUpgradeRequestDao()?.insert(
                EnvoyUpgradeRequest(
                    serialNumber = requestId,
                    siteId = siteId ?: 0L
                )
            )
        }

    suspend fun addMSeriesFirmwareUpdateRequest(context: Context, serialNumber: String, siteId: Long?) =
        withContext(Dispatchers.IO) {
            // Same queueing as the Envoy variant, but into the M-series table that
            // processMSeriesFirmwareUpdateRequest reads from.
            val databaseHelper = (context.applicationContext as ITKApplication).databaseHelper
            databaseHelper?.mSeriesUpdateRequestDao()?.insert(
                MSeriesFirmwareUpdateRequest(
                    serialNumber = serialNumber,
                    siteId = siteId ?: 0L
                )
            )
        }

    /**
     * Sends each pending M-series firmware update request (queued by addMSeriesFirmwareUpdateRequest)
     * to the cloud. An accepted request becomes REQUESTED and a refused one ERRORED, with the
     * server's answer kept in response; one that fails on the network stays pending for the next run.
     */
    suspend fun processMSeriesFirmwareUpdateRequest(context: Context) = withContext(Dispatchers.IO) {
        // When no DAO or API client is available, the whole run is skipped and pending requests
        // stay untouched.
        val dao = (context.applicationContext as ITKApplication).databaseHelper?.mSeriesUpdateRequestDao()
            ?: return@withContext
        val apiClient = OAuth2ApiClientHelper.getInstance(context) ?: return@withContext
        // execute() blocks, which is why this runs on Dispatchers.IO. Requests are sent one after
        // another, and one failure does not stop the rest.
        dao.getRequests(RequestStatus.PENDING.name).forEach { request ->
            try {
                val response = apiClient.updateMSeriesFirmware(
                    request.siteId, UpdateFirmwareRequest(request.serialNumber)
                ).execute()
                request.requestStatus =
                    if (response.isSuccessful) RequestStatus.REQUESTED.name else RequestStatus.ERRORED.name
                // A success stores the body as JSON. A refusal stores the raw error body text, or
                // null when there is none.
                request.response =
                    if (response.isSuccessful) Gson().toJson(response.body()) else response.errorBody()?.string()
                dao.update(request)
            } catch (e: Exception) {
                Timber.e(e, "M-series firmware update request for ${request.serialNumber} not sent")
            }
        }
    }

    /**
     * Fetches the profile and the app config in parallel without using profileListeners, so it
     * neither joins nor blocks a pending fetchProfile request. The listener is called from inside
     * withContext(Dispatchers.IO), so it runs on an IO thread.
     */
    suspend fun fetchProfileAndAppConfig(
        context: Context,
        callCompleteListener: CallCompleteListener<Profile>? = null
    ) {
        withContext(Dispatchers.IO) {
            // Unlike fetchProfile, a missing user id is reported to the listener as a failure
            // rather than ignored.
            if (!NetworkUtility.isDeviceOnLine(context) || PreferencesManager.getInstance(context)?.userId == null) {
                Timber.i("fetchProfileAndAppConfig Network Error On Profile Fetch or user id is null")
                callCompleteListener?.onComplete(false, null)
                return@withContext
            }
            Timber.i("fetchProfileAndAppConfig fetch started for profile and app config")
            // Both async blocks start before either is awaited, so the two requests overlap.
            val profileDeferred = async {
                OAuth2ApiClientKtxHelper
                    .getInstance(context)
                    .userProfile(getRequestBody(context))
            }
            val appConfigDeferred = async {
                ApiClientHelper.createInstance(Utility.getEnvironment(context).versionHistoryUrl)
                    .getITKAppConfigSuspend()
            }
            // The profile is stored only when getOrNull gives a value; otherwise the profile
            // persisted earlier stays.
            val profile = profileDeferred.await().getOrNull()
            if(profile != null) {
                Timber.i("fetchProfileAndAppConfig updating profile response")
                Utility.setLogsForUserCertifications(profile)
                Profile.persistData(context, profile)
            }
            // The app config is persisted and the clients are reset even when the profile request
            // failed.
            val appConfigResult = appConfigDeferred.await().getOrNull()
            appConfigResult?.let {
                Timber.i("fetchProfileAndAppConfig updating app config response")
                ITKAppConfig.persistData(context, it)
                OAuth2ApiClientHelper.reset()
                OAuthApiClientHelper.reset()
                OAuth2ApiClientKtxHelper.reset()
                EntrezAuthApiClientHelper.reset()
            }
            // True is reported only when both results arrived. If one is missing, false is
            // reported even though the other result has already been stored.
            if (profile != null && appConfigResult != null) {
                Timber.i("fetchProfileAndAppConfig notify true as profile and app config are fetched")
                callCompleteListener?.onComplete(true, null)
            } else {
                Timber.i(
                    "fetchProfileAndAppConfig notify false as profile or app config is null : ${
                        profile == null
                    }, ${appConfigResult == null}"
                )
                callCompleteListener?.onComplete(false, null)
            }
        }
    }
}
