/*
 * Backs the Envoy summary screen by passing report creation, Envoy communication and status
 * requests through to EnvoySummaryRepo, and it exposes the repository's report file name and
 * progress for the view to observe. Marking the summary report complete runs on the IO dispatcher.
 * It loads the stored system and tries to push the flag to the server when the device is online.
 * It then writes the updated system back to the local database.
 */
package com.dalvaza.installer.view.systems.summary

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoyReport
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.AppCoroutineDispatcher
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

/**
 * View Model for the Envoy summary screen
 */
class EnvoySummaryViewModel(
    application: Application,
    envoySummaryRepo: EnvoySummaryRepo,
    private val appCoroutineDispatcher: AppCoroutineDispatcher,
) : SelroBexBaseViewModel<EnvoySummaryRepo>(application, envoySummaryRepo) {

    /**
     * The repository from the base class, kept under a typed name so the calls below reach
     * EnvoySummaryRepo members.
     */
    private val envoySummaryRepository = repository
    val reportFileName = envoySummaryRepository.reportFileName
    val reportProgress = envoySummaryRepository.reportProgress

    fun createEnlightenSummaryReport(viewLifecycleOwner: LifecycleOwner, workManager: WorkManager) {
        envoySummaryRepository.createEnlightenSummaryReport(viewLifecycleOwner, workManager)
    }

    /**
     * trigger communication with the envoy
     */
    fun connectToEnvoy() {
        envoySummaryRepository.communicateWithEnvoy(true)
    }

    /**
     * trigger fetch envoy connection status api call
     */
    fun fetchEnvoyConnectionStatus() {
        envoySummaryRepository.fetchEnvoyData(application, null, false)
    }

    /**
     * Returns whatever the repository's getEnvoyReport gives, unchanged.
     */
    fun getEnvoyReport() = envoySummaryRepository.getEnvoyReport()

    /**
     * Updates the Summary Report Complete column to [EnSystem]
     */
    fun updateSummaryReportCompleteToDb(enSystem: EnSystem?) =
        viewModelScope.launch(appCoroutineDispatcher.io) {
            // A null system ends the coroutine at once, with no network call and no database
            // write. The returned Job still completes normally.
            enSystem ?: return@launch
            val currentSystemUid = enSystem.systemId
            // The stored row is preferred, so fields saved elsewhere are kept. The passed object
            // is used only when no row exists for systemId.
            val system = DatabaseHelper.getInstance(application).systemDao().fetchSystemByIdAsync(currentSystemUid)
                ?: enSystem
            // The flag stays true when the device is offline or the update call returns anything
            // but ApiResult.Success. Only a successful call keeps the system's current flag. For
            // example, online with success and a stored flag of false gives false, while offline
            // gives true.
            var updatedOffline = true
            if (NetworkUtility.isDeviceOnLine(application)) {
                val payload = JSONObject().apply {
                    put("summary_report", true)
                }
                val apiResult =
                    OAuth2ApiClientKtxHelper.getInstance(application).updateSystem(currentSystemUid, payload)
                if (apiResult is ApiResult.Success) {
                    updatedOffline = system.updatedOffline
                }
            }

            // The complete flag is set locally in every case, whatever the network outcome was.
            system.summaryReportComplete = true
            system.updatedOffline = updatedOffline

            Timber.i("updateSummaryReportCompleteToDb - " +
                "revertBatteryConfig: ${system.revertBatteryConfig} updatedOffline: ${system.updatedOffline}")
            // The database write comes after both fields are set, so the stored row carries the
            // flag and the matching updatedOffline value together.
            DatabaseHelper.getInstance(application).systemDao().updateSystemAsync(listOf(system))
            system.logMiniSystem()
        }

}
