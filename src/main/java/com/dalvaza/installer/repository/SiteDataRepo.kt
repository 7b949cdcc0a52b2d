/*
 * Fetches data for one system from the remote API or the local database and caches it in the
 * SiteDataManager singleton. Methods that take isFreshData answer from that cache when the flag is
 * false and a value is already held. Otherwise they enqueue a request whose callback stores a
 * non-null result and then calls the CallCompleteListener. Several fetches hand the request to a
 * separate callback class that receives this repository, so loading and error state can be
 * reported through its setLoading and setError.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ActivationData
import com.dalvaza.installer.model.data.devices.EnArray as Array
import com.dalvaza.installer.model.data.BatteryConfigData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleResponse
import com.dalvaza.installer.model.data.Equipment
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.InverterSummery
import com.dalvaza.installer.model.data.PELSettings
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.SingleRate
import com.dalvaza.installer.model.data.Tariff
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.AuthApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.TariffUtility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

import timber.log.Timber

open class SiteDataRepo : EnvoyInventoryRepo() {
    private val equipmentListLive = MutableLiveData<ArrayList<Equipment>>()

    private val siteLive = MutableLiveData<EnSystem>()

    val pelSettings = MutableLiveData<PELSettings>()

    fun fetchActivation(
        context: Context,
        systemId: Long,
        isFreshData: Boolean,
        callCompleteListener: CallCompleteListener<ActivationData>?
    ) {

        // The cached activation is returned only when isFreshData is false; a true flag always
        // triggers a new request.
        if (!isFreshData && SiteDataManager.getInstance().activation != null) {
            callCompleteListener!!.onComplete(true, SiteDataManager.getInstance().activation)
        } else {
            // The OAuth2 client serves activation, system status and PEL settings. Device status
            // and inverter summary use the OAuth client, and the delegating fetches below use
            // AuthApiClientHelper.
            val client = OAuth2ApiClientHelper.getInstance(context)
            val call = client?.getSystemById(systemId)
            call?.enqueue(object : ApiCallback<Any>() {
                override fun onError(responseCode: Int, errorMessage: Any?, headers: Headers?) {
                    val message = "Activation By Id $errorMessage"

                    setError(
                        context.getString(R.string.unable_get_the_system_deatils),
                        java.lang.Exception(message),
                        ErrorShow.NONE,
                        ErrorType.ENLIGHTEN
                    )
                    callCompleteListener?.onComplete(false, null)
                }

                override fun onSuccess(data: Any?, headers: Headers) {
                    // A null body still reports success with null and leaves the cached activation
                    // unchanged. A missing or zero validation time is not saved, so any time
                    // stored earlier for this system id stays.
                    val activation = data as ActivationData?
                    if (activation != null) {
                        SiteDataManager.getInstance().activation = activation
                        val functionVerificationTime = activation.functionalValidationCompletedTime?.toLong()
                        if (functionVerificationTime != null && functionVerificationTime != 0L)
                            PreferencesManager.getInstance(context)?.setLiveStatusFTCompleteStatus(systemId.toString(), functionVerificationTime)
                    }
                    callCompleteListener?.onComplete(true, activation)
                }
            })
        }
    }

    fun fetchDeviceStatus(
        context: Context,
        systemId: Long,
        isFreshData: Boolean,
        callCompleteListener: CallCompleteListener<List<EnsembleResponse>>?
    ) {

        // This stage check comes before the cache, so at that stage even a cached status is not
        // returned and no request is made.
        if(!SiteDataManager.getInstance().isEnvoyReportingStage()) {
            callCompleteListener!!.onComplete(false, null)
            return
        }

        if(!isFreshData && SiteDataManager.getInstance().deviceStatus != null) {
            callCompleteListener!!.onComplete(true, SiteDataManager.getInstance().deviceStatus)
            return
        } else {
            val client = OAuthApiClientHelper.getInstance(context)
            // The second argument is a comma-separated list of four device kinds, all requested in
            // a single call.
            val call = client?.getEnsembleDevices(systemId, "encharges,enpowers,q_relays,ac_batteries")
            call?.enqueue(object : ApiCallback<Any>() {
                override fun onError(responseCode: Int, errorMessage: Any?, headers: Headers?) {
                    // Exception(errorMessage?.toString()) has a null message when the server gave
                    // none.
                    setError(
                        context.getString(R.string.unable_get_the_system_deatils),
                        java.lang.Exception(errorMessage?.toString()),
                        ErrorShow.NONE,
                        ErrorType.ENLIGHTEN
                    )
                    callCompleteListener?.onComplete(false, null)
                }

                // A null list keeps any status cached earlier but is still reported as a success.
                override fun onSuccess(data: Any?, headers: Headers) {
                    val devicesList = data as List<EnsembleResponse>?
                    if(devicesList != null)
                        SiteDataManager.getInstance().deviceStatus = devicesList

                    callCompleteListener?.onComplete(true, devicesList)
                }
            })
        }
    }

    /**
     * Uses the same stage check and cache rule as fetchDeviceStatus, for the system's inverter
     * summary.
     */
    fun fetchInverterSummery(
        context: Context,
        systemId: Long,
        isFreshData: Boolean,
        callCompleteListener: CallCompleteListener<List<InverterSummery>>?
    ) {

        if(!SiteDataManager.getInstance().isEnvoyReportingStage()) {
            callCompleteListener!!.onComplete(false, null)
            return
        }

        if(!isFreshData && SiteDataManager.getInstance().inverterSummary != null) {
            callCompleteListener!!.onComplete(true, SiteDataManager.getInstance().inverterSummary)
            return
        } else {
            val client = OAuthApiClientHelper.getInstance(context)
            val call = client?.getInverterSummery(systemId)
            call?.enqueue(object : ApiCallback<Any>() {
                override fun onError(responseCode: Int, errorMessage: Any?, headers: Headers?) {
                    val message = "Inverter summery$errorMessage"
                    setError(
                        context.getString(R.string.unable_get_the_system_deatils), Exception(message),
                        ErrorShow.NONE,
                        ErrorType.ENLIGHTEN
                    )
                    callCompleteListener?.onComplete(true, null)
                }

                override fun onSuccess(data: Any?, headers: Headers) {
                    val inverterSummery = data as List<InverterSummery>?
                    if(inverterSummery != null)
                        SiteDataManager.getInstance().inverterSummary = inverterSummery

                    callCompleteListener?.onComplete(true, inverterSummery)
                }
            })
        }
    }

    /**
     * Loads the system row in the background through DatabaseUtil. A null systemID falls back to
     * the current site's id; if both are null nothing runs and the listener is never called.
     */
    fun fetchSystemFromDatabase(
        context: Context,
        systemID: Long?,
        callCompleteListener: CallCompleteListener<EnSystem>?
    ) {

        val systemId = systemID ?: SiteDataManager.getInstance().site?.systemId
        if (systemId != null) {
            // 303 is the request code reported back to onTaskComplete
            DatabaseUtil.FetchSystemByIdAsync(DatabaseHelper.getInstance(context),
                systemId,
                303,
                object : DatabaseUtil.OnBackgroundTaskComplete {
                    override fun onTaskComplete(callCode: Int, data: Any?, error: Boolean) {
                        // Any other call code is reported as a failure. A missing row still
                        // reports success with null, and refreshSite runs only for a system that
                        // was found.
                        if (callCode == 303) {
                            var eSystem = data as? EnSystem
                            if (eSystem != null) {
                                SiteDataManager.getInstance().refreshSite(eSystem)
                            }
                            callCompleteListener?.onComplete(true, eSystem)
                        } else {
                            callCompleteListener?.onComplete(false, null)
                        }
                    }
                }).execute()
        }
    }

    /**
     * Returns the cached siteStatus when allowed. Otherwise it fetches the system, normalises it,
     * stores it as siteStatus and copies its generators onto the current site. Errors are also
     * logged to analytics as get_system_error with the id and the response code.
     */
    fun fetchSystemStatus(
        context: Context,
        systemId: Long,
        isFreshData: Boolean,
        callCompleteListener: CallCompleteListener<EnSystem>?
    ) {

        if(!isFreshData && SiteDataManager.getInstance().siteStatus != null) {
            callCompleteListener!!.onComplete(true, SiteDataManager.getInstance().siteStatus)
            return
        } else {
            val client = OAuth2ApiClientHelper.getInstance(context)
            val call = client?.getSystem(systemId)
            call?.enqueue(object : ApiCallback<EnSystem>() {
                override fun onError(responseCode: Int, errorMessage: Any?, headers: Headers?) {
                    setError(
                        context.getString(R.string.unable_get_the_system_deatils), Exception("$errorMessage"),
                        ErrorShow.NONE,
                        ErrorType.ENLIGHTEN
                    )
                    val bundle = Bundle()
                    bundle.putLong("system_id", systemId)
                    bundle.putString("code", responseCode.toString())
                    AnalyticsUtil.getInstance().logEvent(context, "get_system_error", bundle)
                    callCompleteListener?.onComplete(false, null)
                }

                override fun onSuccess(data: EnSystem?, headers: Headers) {
                    var enSystem = data as EnSystem?
                    if (enSystem != null) {
                        // replace removes every occurrence, so "agf:tpm:abc" becomes "abc"; a null
                        // profile stays null.
                        enSystem.requestedProfile =
                            enSystem.requestedProfile?.replace("agf:", "")?.replace("tpm:", "")

                        // Storage systems without a tariff get a zero single-rate tariff
                        val tariff = when {
                            // This test runs first, so a tariff that is set is never replaced. For
                            // example, an unset tariff on a system reporting two batteries becomes
                            // the zero tariff, while a non-ensemble system with no batteries keeps
                            // its original value.
                            TariffUtility.isSet(enSystem.tariff) -> enSystem.tariff
                            enSystem.isEnsembleSystem(context) || (enSystem.batteries?.size ?: 0) > 0 -> {
                                Tariff(
                                    0, null, null, null,
                                    SingleRate(0F, 0F), null, null, false, false
                                )
                            }
                            else -> enSystem.tariff
                        }
                        enSystem.tariff = tariff
                        SiteDataManager.getInstance().siteStatus = enSystem
                        // Generators are copied only when a site is loaded; otherwise the safe
                        // call skips the copy.
                        SiteDataManager.getInstance().site?.generators = enSystem.generators
                    }

                    callCompleteListener?.onComplete(true, enSystem)
                }
            })
        }
    }

    /**
     * Like the other delegating fetches below, the request is made only if the client helper and
     * the call both exist; if either is null the listener is never called.
     */
    fun fetchArrays(context: Context, systemId: Long, callCompleteListener: CallCompleteListener<ArrayList<Array>>?) {
        AuthApiClientHelper.getInstance(context)?.getEnchargeArrays(systemId)?.enqueue(ArrayCallback(this, context, systemId,
            callCompleteListener
        ))
    }

    fun fetchBatteryConfig(
        context: Context,
        systemId: Long,
        callCompleteListener: CallCompleteListener<BatteryConfigData>
    ) {
        AuthApiClientHelper.getInstance(context)?.getBatteryConfig(systemId)?.enqueue(BatteryConfigCallback(systemId, context,
            callCompleteListener
        ))
    }

    fun getPcsSetting(
        context: Context,
        systemId: Long,
        callCompleteListener: CallCompleteListener<PcsSettingData>?
    ) {
        AuthApiClientHelper.getInstance(context)?.getPCSSetting(systemId)?.enqueue(PcsSettingCallback(this, context,systemId,
            callCompleteListener
        ))
    }

    fun fetchObteRen(
        context: Context,
        systemId: Long,
        callCompleteListener: CallCompleteListener<ObteRenConfigDataResponse>?
    ) {
        AuthApiClientHelper.getInstance(context)?.getObteRen(systemId)?.enqueue(ObteRenCallback(this, context, systemId,
            callCompleteListener
        ))
    }

    fun fetchEnvoyToken(
        context: Context,
        envoySerialNumber: String?,
        callCompleteListener: CallCompleteListener<String>?
    ) {
        AuthApiClientHelper.getInstance(context)?.getEnvoyToken(envoySerialNumber)?.enqueue(
            EnvoyTokenCallback(
                this,
                context,
                envoySerialNumber,
        callCompleteListener)
        )
    }

    /**
     * Picks its source by connectivity. Online, it requests PEL settings from the server and saves
     * them to the database. Offline, it reads the saved row instead. A null context returns
     * without calling the listener. The offline path reports success false even when a saved row
     * is found.
     */
    fun getPELSettings(
        context: Context?,
        systemId: Long,
        callCompleteListener: CallCompleteListener<PELSettings>?
    ) {
        when {
            context != null && NetworkUtility.isDeviceOnLine(context) -> {
                // The loading message is set here, and each callback below calls setLoading with
                // no argument once the reply arrives.
                setLoading(context.getString(R.string.loading))

                val apiClient = OAuth2ApiClientHelper.getInstance(context)
                val call = apiClient?.getPELSettings(systemId)
                call?.enqueue(object : ApiCallback<Any>() {
                    override fun onSuccess(data: Any?, headers: Headers) {
                        val pelSettings = data as PELSettings?
                        setLoading()
                        Timber.i("PEL settings fetched successfully$pelSettings")
                        val database = DatabaseHelper.getInstance(context)
                        // This local systemId shadows the parameter, so the row is saved under the
                        // currently loaded site's id. Nothing is saved when no site is loaded.
                        val systemId = SiteDataManager.getInstance().site?.systemId
                        if (systemId != null) {
                            pelSettings?.systemId = systemId
                            if (pelSettings != null)
                                database?.pelSettingsDao()?.insert(pelSettings)
                        }
                        callCompleteListener?.onComplete(true, pelSettings)
                    }

                    override fun onError(responseCode: Int, errorMessage: Any?, headers: Headers?) {
                        setLoading()
                        Timber.i("couldn't fetch PEL settings $errorMessage")
                        callCompleteListener?.onComplete(false, null)
                    }
                })
            }
            context == null -> {
                return
            }
            else -> {
                val databaseHelper = DatabaseHelper.getInstance(context)
                // The offline lookup uses systemData from the repository rather than the systemId
                // parameter, and the DAO read runs on the calling thread.
                val systemId = systemData.value?.systemId
                val pelSettingData = if(systemId == null) null else databaseHelper?.pelSettingsDao()?.getPELSettings(systemId)
                callCompleteListener?.onComplete(false, pelSettingData)
                setLoading()
            }
        }
    }
}
