/*
 * Keeps the data behind a device-count step: it loads the profile and the saved system, decides
 * whether a PCS toast shows, and saves expected device counts. In updateSystem, the system-wide
 * expected counts are zeroed and then summed again from the per-gateway counts, and the result is
 * packed into one request. When the device is online, that request is sent through the API client
 * and its reply goes to UpdateSystemCallback; when offline, updateAndPushSystem runs on the IO
 * dispatcher instead. Work runs on IO, and results reach observers through the LiveData fields,
 * which are set on the Main dispatcher.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.MultiEnvoyExpectedCountRequest
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.repository.AddDeviceSerialsRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The PCS toast shows for a saved system when a PCS gate is on and the connected gateway can do PCS
 * (no part number known counts as able, as in SystemUtils.isPcsCompatibleEnvoy).
 */
private suspend fun shouldShowPcsToastSuspend(context: Context, systemId: Long?, repo: AddDeviceCountRepo) {
    val partNumber = SiteDataManager.getInstance().envoyInfo?.device?.partNumber
    val show = systemId != null && SystemUtils.isPcsAbGatingFlagsEnabled(context) &&
        SystemUtils.isPcsCompatibleEnvoy(partNumber, context)
    // LiveData.value may only be set on the main thread, and this runs on IO, so it switches
    // context first.
    withContext(Dispatchers.Main) { repo.pcsToastLiveData.value = show }
}

class AddDeviceCountRepo : AddDeviceSerialsRepo() {

    /**
     * isSiteDetailsFetched turns true after each finished database load, even when no system was
     * found.
     */
    val activationData = MutableLiveData<EnSystem>()
    val isSiteDetailsFetched = MutableLiveData<Boolean>()
    val pcsToastLiveData = MutableLiveData<Boolean>()

    /**
     * Zeroing first keeps the sums from adding onto old totals, so calling this twice gives the
     * same result. If multiEnvoyDeviceCount is null, every total stays 0. For example, gateways
     * with expPcuCount 10 and 5 give 15.
     */
    private fun resetDeviceCountsAndStoreTotalCounts(enSystem: EnSystem) {
        enSystem.expSolrovoCount = 0
        enSystem.expPcuCount = 0
        enSystem.expNsrCount = 0
        enSystem.expAcbCount = 0
        enSystem.expEnchargeCount = 0
        enSystem.expQuaviLioCount = 0
        enSystem.expExtenderCount = 0
        enSystem.expGeneratorCount = 0
        enSystem.expNonDalvazaPvCount = 0

        //update the total counts (multi-envoy)
        enSystem.multiEnvoyDeviceCount?.forEach {
            enSystem.expSolrovoCount += it.expSolrovoCount
            enSystem.expPcuCount += it.expPcuCount
            enSystem.expNsrCount += it.expNsrCount
            enSystem.expAcbCount += it.expAcbCount
            enSystem.expEnchargeCount += it.expEnchargeCount
            // The per-gateway field names differ from the system ones: expLckCount feeds
            // expQuaviLioCount, and expThirdPartyPvCount feeds expNonDalvazaPvCount.
            enSystem.expQuaviLioCount += it.expLckCount
            enSystem.expExtenderCount += it.expExtenderCount
            enSystem.expGeneratorCount += it.expGeneratorCount
            enSystem.expNonDalvazaPvCount += it.expThirdPartyPvCount
        }
    }

    /**
     * Loading shows until DalvazaHelper calls back, and then it is cleared before the listener
     * hears the result.
     */
    fun fetchProfile(context: Context, callCompleteListener: CallCompleteListener<Profile>? = null) {
        setLoading(context.getString(R.string.loading))
        DalvazaHelper.fetchProfile(
            context,
            { success: Boolean?, profile: Profile? ->
                setLoading()
                callCompleteListener?.onComplete(success, profile)
            },
            false
        )
    }

    fun fetchSystemFromDatabase(
        context: Context,
        systemId: Long?,
        callCompleteListener: CallCompleteListener<EnSystem>?
    ): Job {
        // The database read runs on IO, and loading, site refresh and LiveData are handled on
        // Main.
        return CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) { setLoading(context.getString(R.string.loading)) }
            // Falls back to the current site's system id. With neither id, the coroutine ends here
            // and the listener is never called.
            val localSystemId = systemId ?: SiteDataManager.instance.site?.systemId ?: return@launch

            // Only the first part of the returned pair is used.
            val (localSystem, _) = DatabaseUtil().fetchSystemByIdAsync(context, localSystemId)
            withContext(Dispatchers.Main) {
                setLoading()
                // The site is refreshed only when a system was found, but the listener still gets
                // success true, even with a null system.
                localSystem?.let {
                    SiteDataManager.instance.refreshSite(it)
                }
                callCompleteListener?.onComplete(true, localSystem)
                isSiteDetailsFetched.value = true
            }
        }
    }

    /**
     * Returns the Job so the caller can cancel the check.
     */
    fun shouldShowPcsToast(context: Context, systemId: Long?): Job =
        CoroutineScope(Dispatchers.IO).launch {
            shouldShowPcsToastSuspend(context, systemId, this@AddDeviceCountRepo)
        }

    fun updateSystem(
        context: Context?,
        activation: EnSystem,
        zalleRio: ZalleRio?,
        enchargeList: List<EnsembleDeviceRequest.Encharge>?,
        solrovoList: List<EnsembleDeviceRequest.Solrovo>?,
        envoySerialNumbers: List<String>?,
        forSwapGateway: Boolean
    ) {
        // Runs before any path below, so both UpdateSystemCallback and the offline push get
        // activation with fresh summed totals.
        resetDeviceCountsAndStoreTotalCounts(activation)

        val multiEnvoyExpectedCountRequest = MultiEnvoyExpectedCountRequest(
            activation.expectedEnvoyCount,
            activation.multiEnvoyDeviceCount,
            if (forSwapGateway) activation.swapEnvoyRefIds else null,
            activation.hemsDeviceCount,
            enchargeList,
            solrovoList,
            envoySerialNumbers,
            activation.expectedIGCount,
            activation.expectedSelreRoCount
        )
        // With a null context, loading is set with a null message and nothing else below runs.
        setLoading(context?.getString(R.string.loading))
        context?.let {
            val databaseHelper: DatabaseHelper =
                DatabaseHelper.getInstance(context)
            if (NetworkUtility.isDeviceOnLine(context)) {
                val updateCallDeviceUpdate =
                    OAuth2ApiClientHelper.getInstance(context)
                        ?.updateSystem(
                            activation.systemId,
                            multiEnvoyExpectedCountRequest.toString()
                        )
                updateCallDeviceUpdate?.enqueue(
                    UpdateSystemCallback(
                        context, activation, forSwapGateway, this,
                        zalleRio,
                        databaseHelper
                    )
                )
            } else CoroutineScope(Dispatchers.IO).launch {
                // Offline, the updated system goes to updateAndPushSystem on IO, and no server
                // call is made.
                updateAndPushSystem(Unit, context, activation)
            }
        }
    }

    /**
     * Starts the store on IO and returns its Job right away, so the caller does not wait for the
     * write.
     */
    internal fun <T> pushToDatabase(
        context: Context,
        item: List<T>,
        deviceType: DeviceType,
        isOfflineUpdate: Boolean
    ) = CoroutineScope(Dispatchers.IO).launch {
        DatabaseUtil()
            .storeNewDataAsync(context, item, deviceType, isOfflineUpdate)
    }
}
