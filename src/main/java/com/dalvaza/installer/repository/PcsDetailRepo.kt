/*
 * Repository for a system's PCS settings: it reads them from the cloud, sends three kinds of
 * setting change, and saves settings locally. Each network call is handed to a callback class,
 * which reports to the caller's listener and publishes failures through apiError. The system id
 * comes from systemData first and from SiteDataManager's site second. Without either id, the fetch
 * reports an error and the sends do nothing.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.MainPanelAvoidanceData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.SystemConfig
import com.dalvaza.installer.model.data.SystemConfigParameters
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers
import retrofit2.Call

import java.util.ArrayList

class PcsDetailRepo : SelroBexBaseRepo() {

    /**
     * Observers receive the contact list only after it has been written to the database, because
     * only ObteRenLocalUpdateListener posts to it.
     */
    var obteRenData: MutableLiveData<ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem?>?> =
        MutableLiveData()
    /**
     * Holds the tag of the request that failed: "encharge", "pv" or "mpu", each set by the
     * matching callback.
     */
    var apiError: MutableLiveData<String?> = MutableLiveData()

    /**
     * This is read again on each access, so a later change to systemData or to the current site is
     * picked up by the next call.
     */
    private val systemId: Long?
        get() = systemData.value?.systemId ?: SiteDataManager.getInstance().site?.systemId

    /** The callbacks of this repo read any response type; the calls are typed by their endpoint. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Call<T>?.enqueueAny(callback: ApiCallback<Any>) = (this as Call<Any>?)?.enqueue(callback)

    /**
     * Lets a listener typed for PcsSettingData be passed to callbacks that take
     * CallCompleteListener<Any?>. The cast is unchecked and works because generic types are erased
     * at run time.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> CallCompleteListener<T>?.asAny() = this as CallCompleteListener<Any?>?

    fun createOrUpdateSystemLocally(context: Context, pcsSettingData: PcsSettingData) {
        // Starts the save without a completion listener. The last argument is true when the device
        // is offline.
        DatabaseUtil.CreateOrUpdatePcsData(
            DatabaseHelper.getInstance(context), pcsSettingData, 310, null,
            !NetworkUtility.isDeviceOnLine(context)
        ).execute()
    }

    /** The PCS settings of the system from the cloud; each is stored by PcsDetailSettingCallback. */
    fun getPcsSetting(context: Context, listener: CallCompleteListener<PcsSettingData?>?) {
        val callback = PcsDetailSettingCallback(this, context, listener.asAny())
        // A missing system id is sent to the callback's onError with code 0 and no body, and no
        // request is made.
        val id = systemId ?: return callback.onError(0, null, null)
        OAuth2ApiClientHelper.getInstance(context)
            ?.getSystemConfig(id, SystemConfigParameters.PCS.stringRes.orEmpty())
            ?.enqueue(object : ApiCallback<SystemConfig>() {
                // Unwraps the PCS settings from the general system config reply, so the callback
                // gets null when either level is missing.
                override fun onSuccess(response: SystemConfig?, headers: Headers) =
                    callback.onSuccess(response?.pcsSettingsConfig?.data, headers)

                override fun onError(code: Int, response: Any?, headers: Headers?) =
                    callback.onError(code, response, headers)
            })
    }

    fun sendEnchargeOversubscriptionCompatible(
        context: Context, data: PcsSettingData.EnchargeOversubscription, listener: CallCompleteListener<PcsSettingData?>?
    ) {
        // Without a system id nothing is sent and the listener is never called. The same holds for
        // the two send methods below.
        val id = systemId ?: return
        OAuth2ApiClientHelper.getInstance(context)?.sendEnchargeOversubscriptionCompatible(id, data)
            .enqueueAny(EnchargeOversubscriptionCallback(this, context, data, listener.asAny()))
    }

    fun sendPvOversubscriptionCompatible(
        context: Context, data: PcsSettingData.PvOversubscription, listener: CallCompleteListener<PcsSettingData?>?
    ) {
        val id = systemId ?: return
        OAuth2ApiClientHelper.getInstance(context)?.sendPvOversubscriptionCompatible(id, data)
            .enqueueAny(PvOversubscriptionCallback(this, context, data, listener.asAny()))
    }

    fun sendMainPanelCompatible(
        context: Context, data: MainPanelAvoidanceData, listener: CallCompleteListener<PcsSettingData?>?
    ) {
        val id = systemId ?: return
        // Copies the view model into the request model, converting the numeric fields to Double
        // and leaving the fourth field null.
        val request = com.dalvaza.installer.core.data.MainPanelAvoidanceData(
            data.enabled, data.mainLoadPanelBuster?.toDouble(), data.mainServiceBreakerRating?.toDouble(), null,
            data.microinverterTypes, data.type, data.controlledExportCurrentLimit?.toDouble(), data.override
        )
        OAuth2ApiClientHelper.getInstance(context)?.sendMainPanelCompatible(id, request)
            .enqueueAny(MainPanelCompatibleCallback(this, context, data, listener.asAny()))
    }
}
