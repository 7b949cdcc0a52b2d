package com.dalvaza.installer.utils

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import timber.log.Timber

/**
 * Starts the software update of the storage devices (ESS) on the connected gateway once per
 * gateway, unless forced; the gateway then updates every device itself.
 */
object EssUpdateWorkManager {

    private const val KEY_ENVOY_SERIAL_NUMBER = "envoy_serial_number"

    /** The gateway the phone was connected to when the update was last checked. */
    @get:JvmName("connectedEnvoySnValue")
    @set:JvmName("connectedEnvoySnValue")
    var connectedEnvoySn: String? = null

    @JvmStatic
    fun getConnectedEnvoySn(): String? = connectedEnvoySn

    @JvmStatic
    fun updateEssIfRequired(
        context: Context?,
        lifecycleOwner: LifecycleOwner,
        workManager: WorkManager,
        forceUpdate: Boolean,
        connectedEnvoySN: String?,
    ) {
        connectedEnvoySn = connectedEnvoySN
        val serialNumber = connectedEnvoySN ?: return
        val preferences = PreferencesManager.getInstance(context) ?: return
        if (!forceUpdate && preferences.isEssUpdateSent(serialNumber)) {
            Timber.i("ESS update already sent to $serialNumber")
            return
        }
        val request = OneTimeWorkRequest.Builder(EssUpdateAllWorker::class.java)
            .setInputData(workDataOf(KEY_ENVOY_SERIAL_NUMBER to serialNumber))
            .build()
        workManager.enqueueUniqueWork("ess_update_$serialNumber", ExistingWorkPolicy.KEEP, request)
        workManager.getWorkInfoByIdLiveData(request.id).observe(lifecycleOwner) { info ->
            if (info?.state == WorkInfo.State.SUCCEEDED) {
                preferences.updateEssUpdateSentFlag(serialNumber, false)
            }
        }
    }

    /** Asks the gateway to update all its storage devices. */
    class EssUpdateAllWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork(): Result {
            val serialNumber = inputData.getString(KEY_ENVOY_SERIAL_NUMBER)
            return try {
                val response = EnvoyApiClientHelper.getClient(applicationContext)
                    ?.updateAllEnsembleDevices(HashMap())?.execute()
                Timber.i("ESS update of $serialNumber requested: ${response?.code()}")
                if (response?.isSuccessful == true) Result.success() else Result.failure()
            } catch (e: Exception) {
                Timber.e(e, "ESS update request failed")
                Result.failure()
            }
        }
    }
}
