/*
 * Fetches grid-profile, inventory, communication, production, ensemble and pairing data from the
 * connected Envoy and keeps results in the shared SiteDataManager singleton, whose map...ToSite
 * methods fold each one into the site model. Except for pairing status, every fetch first checks
 * the SiteDataManager copy and, unless forceRefresh is set, hands it back without a network call,
 * so the singleton acts as a cache shared across repo instances. A successful reply sets the
 * matching LiveData where one exists, then the cache and site mapping, then the listener. Failures
 * go through setError tagged ErrorType.ENVOY. getEnvoyDeviceStatus only counts status flags on
 * devices passed in.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

import retrofit2.Call

import timber.log.Timber

/**
 * General Envoy repo handling for the inventory and status calls to the connected envoy
 */
open class EnvoyInventoryRepo : SelroBexBaseRepo() {

    /**
     * These four LiveData fields are set only in network success callbacks; the cached path in
     * each fetch leaves them untouched, so an observer sees a value only after a real request from
     * this instance.
     */
    val envoyInventory = MutableLiveData<ArrayList<InventoryResponse>>()
    val ensembleInventory = MutableLiveData<List<EnsembleInventory>>()
    val inverterCommunication = MutableLiveData<HashMap<String, Int>>()
    val inverterProduction =
        MutableLiveData<ArrayList<ProductionStatusResponse>>()

    /**
     * Fetch envoy grid profile from the connected envoy
     */
    fun fetchZalleRio(
        context: Context, forceRefresh: Boolean,
        callCompleteListener: CallCompleteListener<AgfProfilesResponse>
    ) {
        // Example: forceRefresh false with a profile already in SiteDataManager gives that profile
        // to the listener with false and never builds a client or sends a request.
        if (!forceRefresh && SiteDataManager.getInstance().envoyProfile != null) {
            with(SiteDataManager.getInstance()) {
                envoyProfile = this.envoyProfile
            }
            callCompleteListener.onComplete(false, SiteDataManager.getInstance().envoyProfile)
            return
        }
        // When no client can be built the method returns at once and the listener is never called,
        // so a caller waiting on it gets no reply.
        val apiClient = EnvoyApiClientHelper.getClient(context = context) ?: return
        val call = apiClient.getAgfProfiles()
        // enqueue is asynchronous; this method returns before either callback runs, and the
        // listener fires later from the callback.
        call?.enqueue(object : ApiCallback<AgfProfilesResponse>() {
            override fun onError(code: Int, body: Any?, headers: Headers?) {
                setError(
                    "Profile fetch is failed from Envoy",
                    Exception(body?.toString()),
                    ErrorShow.NONE,
                    type = ErrorType.ENVOY
                )
                callCompleteListener.onComplete(false, null)
            }

            // The profile has no LiveData; it goes only to SiteDataManager. A null body is stored
            // too, and since the cache check tests for null, the next non-forced call goes back to
            // the network.
            override fun onSuccess(body: AgfProfilesResponse?, headers: Headers) {
                val envoyProfile = body
                Timber.i("Successfully fetched envoy grid profile")
                SiteDataManager.getInstance().envoyProfile = envoyProfile
                callCompleteListener.onComplete(true, envoyProfile)
            }

        })
    }

    /**
     * Fetch devices inventory from the connected Envoy
     */
    open fun fetchInventory(
        context: Context, forceRefresh: Boolean,
        callCompleteListener: CallCompleteListener<List<InventoryResponse>>?
    ) {
        // On a cache hit mapNonEnsembleInventoryToSite still runs, so the site model is refreshed
        // from the stored list even though no request is made.
        if (!forceRefresh && SiteDataManager.getInstance().nonEnsembleInventory != null) {
            with(SiteDataManager.getInstance()) {
                nonEnsembleInventory = this.nonEnsembleInventory
                mapNonEnsembleInventoryToSite()
            }
            callCompleteListener?.onComplete(
                true,
                SiteDataManager.getInstance().nonEnsembleInventory
            )
            return
        }
        val apiClient = EnvoyApiClientHelper.getClient(context = context) ?: return
        val inventoryApi = apiClient.getInventory()
        inventoryApi?.enqueue(object : ApiCallback<ArrayList<InventoryResponse>>() {
            override fun onError(code: Int, body: Any?, headers: Headers?) {
                callCompleteListener?.onComplete(false, null)
                setError(
                    context.getString(R.string.unknown),
                    Exception(body?.toString()),
                    ErrorShow.NONE,
                    type = ErrorType.ENVOY
                )
            }

            override fun onSuccess(body: ArrayList<InventoryResponse>?, headers: Headers) {
                // The callback trusts the API to return this list type; a different body
                // fails with ClassCastException inside the callback.
                val inventoryList: ArrayList<InventoryResponse>? =
                    body
                // LiveData.value may only be set on the main thread, so this callback must be
                // delivered there or the assignment throws.
                envoyInventory.value = inventoryList
                with(SiteDataManager.getInstance()) {
                    // Same order as the cached path: store the list, run the site mapping, then
                    // notify the listener, so mapping has finished before the listener runs.
                    nonEnsembleInventory = inventoryList
                    mapNonEnsembleInventoryToSite()
                }
                callCompleteListener?.onComplete(true, inventoryList)

            }

        })

    }


    /**
     * Fetch inverter communication data from the connected Envoy
     */
    open fun fetchInverterCommunication(
        context: Context,
        forceRefresh: Boolean,
        callCompleteListener: CallCompleteListener<HashMap<String, Int>>?
    ) {
        // A stored communication map is reused unless forceRefresh is true; the mapping reruns on
        // each hit.
        if (!forceRefresh && SiteDataManager.getInstance().inverterCommunications != null) {
            with(SiteDataManager.getInstance()) {
                inverterCommunications = this.inverterCommunications
                mapInverterCommunicationToSite()
            }
            callCompleteListener?.onComplete(
                false,
                SiteDataManager.getInstance().inverterCommunications
            )
            return
        }

        // As in the other fetches, a missing client ends the call without notifying the listener.
        val apiClient = EnvoyApiClientHelper.getClient(context = context) ?: return
        val call: Call<HashMap<String, Int>>? = apiClient.inverterCommunication()
        call?.enqueue(object : ApiCallback<HashMap<String, Int>>() {
            override fun onError(code: Int, body: Any?, headers: Headers?) {
                callCompleteListener?.onComplete(false, null)
                setError(
                    context.getString(R.string.unknown),
                    Exception(body?.toString()),
                    ErrorShow.NONE,
                    type = ErrorType.ENVOY
                )
            }

            override fun onSuccess(body: HashMap<String, Int>?, headers: Headers) {
                val inverterCommunicationDetails = body

                // A null body overwrites both the LiveData and the cached map with null, so the
                // next non-forced call makes a new request.
                inverterCommunication.value = inverterCommunicationDetails
                with(SiteDataManager.getInstance()) {
                    inverterCommunications = inverterCommunicationDetails
                    mapInverterCommunicationToSite()
                }
                callCompleteListener?.onComplete(false, inverterCommunicationDetails)
            }
        })
    }

    /**
        Fetch Inverters Production from the Envoy
     */
    open fun fetchProductionInverters(
        context: Context, forceRefresh: Boolean,
        callCompleteListener: CallCompleteListener<List<ProductionStatusResponse>>?
    ) {
        // A stored production list is reused unless forceRefresh is true, and
        // mapInverterProductionToSite reruns on each hit.
        if (!forceRefresh && SiteDataManager.getInstance().inverterProduction != null) {
            with(SiteDataManager.getInstance()) {
                inverterProduction = this.inverterProduction
                mapInverterProductionToSite()
            }
            callCompleteListener?.onComplete(
                false,
                SiteDataManager.getInstance().inverterProduction
            )
            return
        }
        val apiClient = EnvoyApiClientHelper.getClient(context = context) ?: return
        val call = apiClient.getProductionStatus()
        call?.enqueue(object : ApiCallback<ArrayList<ProductionStatusResponse>>() {
            override fun onError(code: Int, body: Any?, headers: Headers?) {
                callCompleteListener?.onComplete(false, null)
                setError(
                    context.getString(R.string.unknown),
                    Exception(body?.toString()),
                    ErrorShow.NONE,
                    type = ErrorType.ENVOY
                )
            }

            override fun onSuccess(body: ArrayList<ProductionStatusResponse>?, headers: Headers) {
                val inverterProductionDetails = body
                // The LiveData is set before the cache and site mapping, so observers may run
                // before mapInverterProductionToSite has finished.
                inverterProduction.value = inverterProductionDetails
                with(SiteDataManager.getInstance()) {
                    inverterProduction = inverterProductionDetails
                    mapInverterProductionToSite()
                }
                callCompleteListener?.onComplete(false, inverterProductionDetails)
            }
        })
    }

    /**
     *   Fetch Ensemble Inventory details
     */
    open fun fetchEnsembleInventory(
        context: Context, forceRefresh: Boolean,
        callCompleteListener: CallCompleteListener<List<EnsembleInventory>>?
    ) {
        // Ensemble inventory follows the same cache rule: a non-null stored list and forceRefresh
        // false skip the request.
        if (!forceRefresh && SiteDataManager.getInstance().ensembleInventory != null) {
            with(SiteDataManager.getInstance()) {
                ensembleInventory = this.ensembleInventory
                mapEnsembleInventoryToSite()
            }
            callCompleteListener?.onComplete(
                false,
                SiteDataManager.getInstance().ensembleInventory
            )
            return
        }
        val apiClient = EnvoyApiClientHelper.getClient(context = context) ?: return
        val call = apiClient.getEnsembleInventory()
        call?.enqueue(object : ApiCallback<List<EnsembleInventory>>() {
            override fun onError(code: Int, body: Any?, headers: Headers?) {
                // Failure is reported with the provisioning string, unlike the inventory,
                // communication and production fetches, which use the unknown string.
                setError(
                    context.getString(R.string.unable_to_complete_provisioning),
                    Exception(body?.toString()),
                    ErrorShow.NONE,
                    type = ErrorType.ENVOY
                )
                callCompleteListener?.onComplete(false, null)
            }

            override fun onSuccess(body: List<EnsembleInventory>?, headers: Headers) {
                val ensembleInventoryData = body
                ensembleInventory.value = ensembleInventoryData
                with(SiteDataManager.getInstance()) {
                    ensembleInventory = ensembleInventoryData
                    mapEnsembleInventoryToSite()
                }
                callCompleteListener?.onComplete(true, ensembleInventoryData)
            }
        })

    }

    /**
     *   Fetch Ensemble Pairing Status
     */

    open fun fetchEnsemblePairingStatus(
        context: Context,
        callCompleteListener: CallCompleteListener<EnsemblePairingStatus>?
    ) {
        // Pairing status has no cache check or forceRefresh flag; every call sends a request when
        // a client exists.
        val apiClient = EnvoyApiClientHelper.getClient(context = context) ?: return
        val call = apiClient.getPairingStatus()
        call?.enqueue(
            object : ApiCallback<EnsemblePairingStatus>() {
                override fun onError(code: Int, body: Any?, headers: Headers?) {
                    setError(
                        context.getString(R.string.unable_to_complete_provisioning),
                        Exception(body?.toString()),
                        ErrorShow.NONE,
                        type = ErrorType.ENVOY
                    )
                    callCompleteListener?.onComplete(false, null)
                }

                override fun onSuccess(body: EnsemblePairingStatus?, headers: Headers) {
                    val data = body
                    // The converted status goes to ensemblePairingData and
                    // SiteDataManager.pairingStatus, while the listener gets the unconverted
                    // EnsemblePairingStatus; a null body sets both to null.
                    ensemblePairingData.value = data?.toEnsembleDeviceStatus()
                    with(SiteDataManager.getInstance()) {
                        pairingStatus = data?.toEnsembleDeviceStatus()
                        mapPairingStatusToSite()
                    }
                    callCompleteListener?.onComplete(true, data)
                }

            }
        )
    }

    /**
     * Fetch the device EnvoyGlobalOk, isproducing, iscommunicating count
     */
    fun <T : Device> getEnvoyDeviceStatus(devices: List<T>?): Triple<Int, Int, Int>? {
        // Counts are computed only while isPhoneEnvoyConnected is true; false or null gives a null
        // result, and a null device list while connected gives zero for each count.
        val coordinatesCount = if (isPhoneEnvoyConnected.value == true) {
            var isEnvoyOKCount = 0
            var isProducingCount = 0
            var isCommunicatingCount = 0
            devices?.forEach {
                // Only an explicit true counts, so a null flag adds nothing. Example: three
                // devices with isProducing true, true, false, isCommunicating true, null, false
                // and isEnvoyGlobalOk all true give Triple(2, 3, 1).
                isProducingCount += if (it.apModeData.isProducing == true) 1 else 0
                isCommunicatingCount += if (it.apModeData.isCommunicating == true) 1 else 0
                isEnvoyOKCount += if (it.apModeData.isEnvoyGlobalOk == true) 1 else 0
            }
            // The Triple order is producing, EnvoyGlobalOk, communicating, so callers must
            // destructure in that order.
            Triple(isProducingCount, isEnvoyOKCount, isCommunicatingCount)
        } else {
            null
        }
        return coordinatesCount
    }
}
