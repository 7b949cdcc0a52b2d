/*
 * Reads the gateway's tariff before the functional test and switches the battery to
 * self-consumption for the test. It is the callback that LiveStatusRepo.getEnvoyTariffStatus
 * enqueues. On success it saves the old mode and reserve in SiteDataManager.previousBatteryConfig,
 * which LiveStatusRepo.restoreBatteryConfig reads later. It then asks the repo to send the
 * self-consumption tariff and publishes the precondition to tariffStatusData. On error it
 * publishes an ERROR precondition and records an error that is not shown on screen.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.StorageSettings
import com.dalvaza.installer.model.data.envoy.OldTariffRequest
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.PreConditionResponse
import com.dalvaza.installer.utils.PreConditionState
import com.dalvaza.installer.utils.PreConditionType
import com.dalvaza.installer.utils.service.SiteDataManager
import okhttp3.Headers
import timber.log.Timber

class EnvoyTariffStatusCallback(
    liveStatusRepo: LiveStatusRepo,
    context: Context,
    callCompleteListener: CallCompleteListener<OldTariffRequest?>?
) : ApiCallback<Any>() {
    private var liveStatusRepo: LiveStatusRepo
    private var callCompleteListener: CallCompleteListener<OldTariffRequest?>?
    private val context: Context

    init {
        this.liveStatusRepo = liveStatusRepo
        this.context = context
        this.callCompleteListener = callCompleteListener
    }

    override fun onSuccess(body: Any?, headers: Headers) {
        val tariffResponse = body as OldTariffRequest?
        Timber.i("Tariff details fetched from envoy - " + tariffResponse.toString())
        // The result stays ERROR with the disabled text unless the reply carries a tariff with
        // storage settings.
        var text = context.getString(R.string.FT_tariff_status_disabled)
        var status: PreConditionState = PreConditionState.ERROR
        if (tariffResponse != null && tariffResponse.tariff!= null && tariffResponse.tariff?.storageSettings!= null) {
            // Gateway mode names are changed into the names saved for the restore: cost_savings
            // becomes economy and backup_only becomes backup, and any other value is kept as is.
            // RestoreBatteryConfigCallback maps these two back on the cached tariff.
            var mode = tariffResponse.tariff!!.storageSettings!!.mode
            if (mode != null) {
                when(mode) {
                    "cost_savings" -> {
                        mode = "economy"
                    }
                    "backup_only" -> {
                        mode = "backup"
                    }
                }
            }
            SiteDataManager.getInstance()
                .previousBatteryConfig = StorageSettings(mode, tariffResponse.tariff!!.storageSettings!!.reservedSoc)
            // A reserve above 90 is lowered to 30 for the test, and any other reserve is kept.
            // Example: 95 sends 30 and 40 sends 40. A null reserve compares as 0, so it takes the
            // else branch and also sends 30.
            if((tariffResponse.tariff!!.storageSettings!!.reservedSoc?.toFloat() ?: 0F) > 90f) {
                /** If battery level set is > 90% then update battery level to 30% in tariff **/
                liveStatusRepo.updateBackupForTariffFT(context, mode = "self-consumption", reserve_soc = 30F)
            } else {
                liveStatusRepo.updateBackupForTariffFT(context, mode = "self-consumption", reserve_soc = tariffResponse.tariff!!.storageSettings!!.reservedSoc?.toFloat() ?: 30F)
            }
            text = context.getString(R.string.FT_tariff_status_enabled)
            status = PreConditionState.COMPLETE
        }
        liveStatusRepo.tariffStatusData.value = PreConditionResponse(
            PreConditionType.TARIFF_STATUS,
            status, text, false)
        // The listener gets true whenever the call itself succeeded, even when the state published
        // above is ERROR because the tariff was missing.
        callCompleteListener?.onComplete(true, tariffResponse)
    }

    override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
        Timber.i("Tariff details error[envoy] " + errorBody.toString())
        liveStatusRepo.setError(
            context.getString(R.string.FT_tariff_status_error),
            Exception(errorBody.toString()), ErrorShow.NONE, type = ErrorType.ENVOY
        )
        liveStatusRepo.tariffStatusData.value = PreConditionResponse(PreConditionType.TARIFF_STATUS,
            PreConditionState.ERROR, context.getString(R.string.FT_tariff_status_error), false)
        callCompleteListener?.onComplete(false, null)

    }
}
