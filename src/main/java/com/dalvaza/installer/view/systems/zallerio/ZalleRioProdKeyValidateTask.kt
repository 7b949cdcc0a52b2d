/*
 * Runs at most one chain at a time, made of XApiVersionCheckWorker, UploadMobilePackageFileWorker,
 * UpdateProfileKeyWorker and RestartPageProcessWorker, and reports the end of the run through
 * workStatus. updateZalleRioKeyForProductionIfRequired skips the chain outside production, and
 * also when a known firmware version fails ProfileUtil's check. In both skip cases it only emits
 * true. Otherwise it enqueues the chain and observes the last request only. When that request
 * ends, it clears the in-progress flag and cancels all four tags. resetWorkStatus returns the flow
 * to false between runs.
 */
package com.dalvaza.installer.view.systems.zallerio

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkContinuation
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.ProfileUtil
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

object ZalleRioProdKeyValidateTask {

    private var workManager: WorkManager? = null
    private var continuation: WorkContinuation? = null
    /**
     * Set just before the chain is enqueued and cleared only by the observer when the last request
     * reaches SUCCEEDED or FAILED.
     */
    private var isWorkInProgress = false
    /**
     * True is emitted both when the chain is skipped and when it ends, so the value does not tell
     * those cases apart.
     */
    val workStatus = MutableStateFlow(false)

    fun resetWorkStatus() {
        // Skipped while a chain runs, so a reset cannot race the pending final true.
        if(!isWorkInProgress) {
            Timber.i("resetWorkStatus to false..")
            workStatus.value = false
        }
    }

    fun updateZalleRioKeyForProductionIfRequired(context: Context, manager: WorkManager) {
        Timber.i("Update Grid ProfileKey only for production called..")
        if (isWorkInProgress) {
            Timber.i("Grid Profile ProdKey Validate Task Work already in progress..")
            return
        }
        Timber.i(" Environment :: ${Utility.getEnvironment(context)}")
        if (Utility.getEnvironment(context) != Constants.Environment.PRODUCTION) {
            Timber.i("NON Production Environment..")
            updateWorkStatus(true)
            return
        }
        val physicalEnvoy: PhysicalEnvoy? = SiteDataManager.getInstance().envoyInfo
        var firmwareVersion = physicalEnvoy?.firmwareVersion
        Timber.d("FirmwareVersion :: $firmwareVersion")
        // A null envoy or a null firmware version skips the version check, and the chain runs.
        if (firmwareVersion != null) {
            if (!ProfileUtil.isEnvoyVersionForProfileKeyUpdate()) {
                Timber.i(" Firmware version is not >=7.0.85 and <= 7.0.91..")
                updateWorkStatus(true)
                return
            } else {
                Timber.i(" Firmware version is >=7.0.85 and <= 7.0.91..")
            }
        }
        this.workManager = manager
        isWorkInProgress = true
        val workRequest1 = OneTimeWorkRequest.Builder(XApiVersionCheckWorker::class.java)
                .addTag("workXApiVersionCheck").build()

        val workRequest2 = OneTimeWorkRequest.Builder(UploadMobilePackageFileWorker::class.java)
                .addTag("workUpgradeFiles").build()

        val workRequest3 = OneTimeWorkRequest.Builder(UpdateProfileKeyWorker::class.java)
                .addTag("workUpdateProfileKey").build()

        val workRequest4 = OneTimeWorkRequest.Builder(RestartPageProcessWorker::class.java)
                .addTag("workRestartPageProcess").build()

        // Each request waits for the previous one to succeed. If one fails, WorkManager marks its
        // dependents FAILED as well, so workRequest4 still reaches a terminal state and the
        // observer fires.
        continuation = this.workManager!!.beginWith(workRequest1).then(workRequest2).then(workRequest3).then(workRequest4)
        continuation?.enqueue()

        val listLiveData: LiveData<WorkInfo?>? = this.workManager?.getWorkInfoByIdLiveData(workRequest4.id)
        if (listLiveData != null) {
            // observeForever must be called on the main thread, so this method has to be called
            // from it.
            listLiveData.observeForever { workInfo ->
                if (workInfo?.state == WorkInfo.State.SUCCEEDED || workInfo?.state == WorkInfo.State.FAILED) {
                    Timber.i("Work Restart Page Process completed..")
                    updateWorkStatus(true)
                    isWorkInProgress = false
                    workManager?.cancelAllWorkByTag("workXApiVersionCheck")
                    workManager?.cancelAllWorkByTag("workUpgradeFiles")
                    workManager?.cancelAllWorkByTag("workUpdateProfileKey")
                    workManager?.cancelAllWorkByTag("workRestartPageProcess")
                }
            }
        }
    }

    private fun updateWorkStatus(status: Boolean) {
        // Emits from a new IO coroutine, so the value arrives asynchronously, unlike
        // resetWorkStatus, which sets the value directly.
        CoroutineScope(Dispatchers.IO).launch {
            workStatus.emit(status)
        }
    }
}
