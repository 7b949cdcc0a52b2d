/*
 * Handles the server reply to a tariff update for one system. It saves the system through
 * DatabaseUtil.UpdateRares, clears RatesRepo's loader, tells the optional listener and logs an
 * analytics event. dbContext opens the database, while context is used only for analytics.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.analytics.AnalyticsUtil

import okhttp3.Headers
import okhttp3.ResponseBody

import timber.log.Timber

class SetTariffCallback(
    private val dbContext: Context,
    private val ratesRepo: RatesRepo,
    private val system: EnSystem,
    private val context: Context,
    private val listener: RatesRepo.OnResultListener?
) : ApiCallback<ResponseBody>() {
    override fun onError(code: Int, o: Any?, headers: Headers?) {
        Timber.i("Updating tariff with server failed: $o")
        // A failed send leaves the system flagged as pending, so the change is kept locally.
        system.updatedOffline = true
        // ratesRepo is the completion target, and its onTaskComplete is empty, so no step follows
        // the save.
        DatabaseUtil.UpdateRares(
            DatabaseHelper.getInstance(dbContext),
            listOf(system),
            10, ratesRepo
        ).execute()
        ratesRepo.isLoading.value = false
        listener?.onError(o)
        AnalyticsUtil.getInstance().logEvent(context,"set_tariff_error",
            Bundle().apply {
                // The HTTP status code is logged as a string under the key code.
                putString("code",code.toString())
            }
        )
    }

    override fun onSuccess(o: ResponseBody?, headers: Headers) {
        // Clearing both flags marks the tariff and the system as in sync with the server before
        // they are saved.
        system.tariff?.createdOffline = false
        system.updatedOffline = false
        DatabaseUtil.UpdateRares(
            DatabaseHelper.getInstance(dbContext),
            listOf(system),
            10,ratesRepo
        ).execute()
        Timber.i("Updating tariff with server success: $o")
        ratesRepo.isLoading.value = false
        listener?.onSuccess()
        AnalyticsUtil.getInstance().logEvent(context,"set_tariff_success",Bundle())
    }
}
