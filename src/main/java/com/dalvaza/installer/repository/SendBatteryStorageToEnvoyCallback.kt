/*
 * Handles the reply after tariff storage settings are sent to the envoy, copying the chosen values
 * into the tariff and updating RatesRepo's LiveData. The reserve and mode arrive in Ref.ObjectRef
 * holders whose element is read only when the reply comes, so the value held at that moment is the
 * one applied. Both outcomes mark the repo's current system as updatedOffline and save it, and
 * they skip the save when systemData holds no system.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.Tariff
import com.dalvaza.installer.model.data.TariffRequest
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.DatabaseUtil

import kotlin.jvm.internal.Ref

import okhttp3.Headers

import timber.log.Timber

class SendBatteryStorageToEnvoyCallback(
    private val ratesRepo: RatesRepo,
    private val tariff: Tariff,
    private val context: Context,
    private val reserveSoc: Ref.ObjectRef<Float?>,
    private val envoyMode: Ref.ObjectRef<String?>
) : ApiCallback<TariffRequest>() {
    override fun onError(code: Int, o: Any?, headers: Headers?) {
        // On failure only the reserve is copied into the tariff, and the mode keeps its earlier
        // value.
        tariff.storageSettings?.reserved_soc = reserveSoc.element
        Timber.i("Tariff details updated to envoy - Error : $code")
        ratesRepo.isLoading.value = false
        ratesRepo.isBatteryConfigChanged.value = true
        // false tells observers that the envoy did not take the tariff, while
        // isBatteryConfigChanged still reports a finished attempt.
        ratesRepo.isBatteryConfigUpdatedToEnvoy.value = false
        ratesRepo.systemData.value?.let {
            it.updatedOffline = true
            DatabaseUtil.UpdateRares(
                DatabaseHelper.getInstance(context),
                listOf(it),
                10, null
            ).execute()
        }
        // The error is shown as a toast of type ENVOY, with the payload wrapped in an Exception
        // through its string form.
        ratesRepo.setError(
            context.getString(R.string.there_was_an_error_while_sending_rate_to_envoy),
            Exception(o.toString()),
            ErrorShow.TOAST,
            ErrorType.ENVOY
        )
    }

    override fun onSuccess(o: TariffRequest?, headers: Headers) {
        tariff.storageSettings?.reserved_soc = reserveSoc.element
        tariff.storageSettings?.mode = envoyMode.element
        Timber.i("Tariff details [Full backup] sent to envoy after Functional Validation")
        ratesRepo.isLoading.value = false
        ratesRepo.isBatteryConfigChanged.value = true
        ratesRepo.isBatteryConfigUpdatedToEnvoy.value = true
        ratesRepo.systemData.value?.let {
            it.updatedOffline = true
            DatabaseUtil.UpdateRares(
                DatabaseHelper.getInstance(context),
                listOf(it),
                10, null
            ).execute()
        }
    }
}
