/*
 * Runs three chained WorkManager jobs that bring a device's security files up to date for one
 * firmware version, and reports progress as string messages through a LiveData.
 * updateFirmwareSecurityFiles resolves the firmware directory and passes it to every worker as the
 * "firmwarePath" input. It enqueues the workers in a fixed order and watches the chain's WorkInfo
 * list until every job is finished. The first worker probes the API version endpoint; if the reply
 * is not JSON, it uploads two base files and polls a base upgrade status. The second worker starts
 * an upgrade, and the third moves security files into a security subdirectory and uploads them one
 * at a time under a two-minute timer.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkContinuation
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnvoyUpgradeResponse
import com.dalvaza.installer.core.data.envoy.FileEnvoyResponse
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.EnvoyHelper.Files
import com.google.common.util.concurrent.ListenableFuture

import java.io.File
import java.io.IOException

import okhttp3.Headers
import okhttp3.ResponseBody

import retrofit2.Call

import timber.log.Timber

class FirmwareSecurityUpdateWorkManager {

    /**
     * Receives a status message each time the observed WorkInfo list changes; since postValue is
     * used, several posts before the main thread runs deliver only the last one.
     */
    val reportProgress = MutableLiveData<String>()

    /**
     * Set by updateFirmwareSecurityFiles and used only to cancel the chain's jobs by tag; while
     * null, that cancellation is skipped.
     */
    private var workManager: WorkManager? = null
    private var firmwarePath: String? = null

    /**
     * These tags are attached when each request is built and reused in onWorkInfosChanged to
     * cancel by tag, so both places must use the same strings.
     */
    private val CHECK_XAPI_ACCESSBLITY_WORKER = "CheckXApiAccessblityWorker"
    private val INIT_UPDATE_SECURITY_FILES_WORKER = "InitUpdateSecurityFilesWorker"
    private val UPDATE_SECURITY_FILES_WORKER = "UpdateSecurityFilesWorker"

    fun updateFirmwareSecurityFiles(context: Context, lifecycleOwner: LifecycleOwner, firmwareVersion: String, manager: WorkManager) {
        Timber.i("Update Firmware Security Files begins..$firmwareVersion")
        this.workManager = manager
        // The resolved directory is relative to the app files directory; each worker joins it to
        // filesDir or passes it to FileUtils.
        firmwarePath = EnvoyFirmwareVersionInfo.getDirectoryFromSuffix(context, firmwareVersion)

        // One shared Data object is attached to all three requests; each worker reads the same
        // "firmwarePath" key.
        val inputData = Data.Builder().putString("firmwarePath", firmwarePath).build()

        val checkXApiAccessblityWorkRequest =
            OneTimeWorkRequest.Builder(CheckXApiAccessblityWorker::class.java)
                .setInputData(inputData)
                .addTag(CHECK_XAPI_ACCESSBLITY_WORKER)
                .build()

        val initUpdateSecurityFilesWorkRequest =
            OneTimeWorkRequest.Builder(InitUpdateSecurityFilesWorker::class.java)
                .setInputData(inputData)
                .addTag(INIT_UPDATE_SECURITY_FILES_WORKER)
                .build()

        val updateSecurityFilesWorkRequest =
            OneTimeWorkRequest.Builder(UpdateSecurityFilesWorker::class.java)
                .setInputData(inputData)
                .addTag(UPDATE_SECURITY_FILES_WORKER)
                .build()

        // Each request starts only after the one before it succeeds, and WorkManager marks the
        // dependents of a failed job FAILED too, so one failure ends the whole chain.
        val continuation = this.workManager!!.beginWith(checkXApiAccessblityWorkRequest).then(initUpdateSecurityFilesWorkRequest).then(updateSecurityFilesWorkRequest)
        continuation.enqueue()
        // The observer is bound to lifecycleOwner, and onWorkInfosChanged removes it once all jobs
        // have finished.
        continuation.workInfosLiveData.observe(lifecycleOwner) { listOfWorkInfo ->
            onWorkInfosChanged(context, continuation, lifecycleOwner, listOfWorkInfo)
        }
    }

    /**
     * successcount counts finished jobs, because both SUCCEEDED and FAILED raise it, while error
     * counts only the failures. Example: [SUCCEEDED, FAILED, FAILED] gives 3 and 1, so the failed
     * message is posted and the observer is removed. [SUCCEEDED, RUNNING, ENQUEUED] gives 1 of 3,
     * so nothing ends. A CANCELLED entry raises neither counter.
     */
    private fun onWorkInfosChanged(context: Context, continuation: WorkContinuation, lifeCycleOwner: LifecycleOwner, listOfWorkInfo: List<WorkInfo>) {
        Timber.i("continuation listOfWorkInfo size ${listOfWorkInfo.size}")
        if (listOfWorkInfo.isEmpty()) {
            return
        }
        var successcount = 0
        var error = 0
        listOfWorkInfo.forEach { workInfo ->
            Timber.i("continuation workInfo  : ${workInfo.tags.first()} ${workInfo.state}")
            if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                Timber.i("work succeeded : ${workInfo.id}")
                successcount = successcount + 1
                reportProgress.postValue(context.getString(R.string.security_update_progress))
            } else if (workInfo.state == WorkInfo.State.FAILED) {
                successcount = successcount + 1
                error = error + 1
                reportProgress.postValue(context.getString(R.string.security_update_failed))
            } else if (workInfo.state != WorkInfo.State.CANCELLED) {
                reportProgress.postValue(context.getString(R.string.security_update_progress))
            }
        }

        // This is true only when every listed job has reached SUCCEEDED or FAILED; the final
        // message then replaces the per-job messages posted in the loop above.
        if (successcount == listOfWorkInfo.size) {
            Timber.i("continuation all work succeeded")
            if (error > 0) {
                reportProgress.postValue(context.getString(R.string.security_update_failed))
            } else {
                reportProgress.postValue(context.getString(R.string.security_update_complete))
            }
            continuation.workInfosLiveData.removeObservers(lifeCycleOwner)

            // Cancel all workers if any
            workManager?.let { workManager ->
                workManager.cancelAllWorkByTag(CHECK_XAPI_ACCESSBLITY_WORKER)
                workManager.cancelAllWorkByTag(INIT_UPDATE_SECURITY_FILES_WORKER)
                workManager.cancelAllWorkByTag(UPDATE_SECURITY_FILES_WORKER)
            }
        }
    }


    /**
     * Completes its future from Retrofit callbacks instead of blocking a thread; path is read from
     * the input data when the worker is constructed.
     */
    class CheckXApiAccessblityWorker(val context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

        val path = inputData.getString("firmwarePath")

        override fun startWork(): ListenableFuture<Result> {
            // getFuture runs this lambda at once, and the completer is set later from inside the
            // network callbacks.
            return CallbackToFutureAdapter.getFuture { completer ->
                runStartWork(this, completer)
            }
        }

        /**
         * The worker fails at once if no client or call is available. A JSON reply ends it with
         * success, which skips the base upgrade. Any other reply leads to uploading the base
         * files, and the base upgrade outcome then decides the result.
         */
        private fun runStartWork(worker: CheckXApiAccessblityWorker, completer: CallbackToFutureAdapter.Completer<Result>) {
            val versionCall = EnvoyApiClientHelper.getClient(worker.context)?.getApiVersion()
            if (versionCall == null) {
                completer.set(Result.failure())
                return
            }
            versionCall.enqueue(object : ApiCallback<ResponseBody>() {
                override fun onError(responseCode: Int, error: Any?, headers: Headers?) {
                    Timber.i("Check XApi Accessblity  - Error : $error")
                    completer.set(Result.failure())
                }

                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    Timber.i("Check XApi Accessblity  - Response : ${response?.contentType()}")
                    // A null body or missing content type evaluates to false and takes the upload
                    // branch, where path must be non-null.
                    if (response?.contentType()?.let { it.type == "application" && it.subtype == "json" } == true) {
                        completer.set(Result.success())
                    } else {
                        worker.uploadUpgradeToEnvoy(worker.context, path!!, completer)
                    }
                }
            })

        }

        /**
         * Start the upload base files to IQ
         */
        private fun uploadUpgradeToEnvoy(context: Context, path: String, callback: CallbackToFutureAdapter.Completer<Result>) {
            // For each of emu_upgrade.rb and emu_upgrade.rb.sum, the method uses the copy already
            // in path or else copies it from the matching Files entry. It then builds a multipart
            // part and a baseUpload call, and fileCount counts the parts that were built.
            Timber.i("uploadUpgradeToEnvoy...$path")
            var fileCount = 0
            // Keyed by target file name; each upload removes its own key when it finishes, so an
            // empty map means every upload has succeeded.
            val fileUploads = HashMap<String, Call<FileEnvoyResponse>?>()

            if (FileUtils.existsFile(context, path, "emu_upgrade.rb") ||
                FileUtils.copyFile(context, path, Files.MOBILE_PRE.fileName, "emu_upgrade.rb")
            ) {
                val multipartFile = FileUtils.getMultipartFile(context, path, "emu_upgrade.rb")
                multipartFile?.let {
                    fileCount++
                    Timber.i("upload base file - emu_upgrade.rb")
                    fileUploads["emu_upgrade.rb"] = EnvoyApiClientHelper.getClient(context)?.baseUpload(multipartFile)
                }
            }

            if (FileUtils.existsFile(context, path, "emu_upgrade.rb.sum") ||
                FileUtils.copyFile(context, path, Files.MOBILE_PRE_RB_SUM.fileName, "emu_upgrade.rb.sum")
            ) {
                val multipartFile = FileUtils.getMultipartFile(context, path, "emu_upgrade.rb.sum")
                multipartFile?.let {
                    fileCount++
                    Timber.i("upload base file - emu_upgrade.rb.sum")
                    fileUploads["emu_upgrade.rb.sum"] = EnvoyApiClientHelper.getClient(context)?.baseUpload(multipartFile)
                }
            }

            Timber.i("File count : ${fileCount} fileUploads - ${fileUploads.size}")
            // This fails the worker when neither base file could be prepared.
            if (fileCount == 0 || fileCount != fileUploads.size) {
                Timber.i("Expected base file is not matched with upload file count..")
                callback.set(Result.failure())
                return
            }

            // All base uploads run at the same time. The first error cancels the others and fails
            // the worker, and only the success that empties the map starts the base upgrade.
            fileUploads.keys.forEach { key: String ->
                fileUploads[key]?.enqueue(object : ApiCallback<FileEnvoyResponse>() {
                    override fun onError(responseCode: Int, error: Any?, headers: Headers?) {
                        Timber.i("baseUpload error for - $key - $responseCode")
                        // The key is removed before the remaining calls are cancelled, so this
                        // call is not cancelled from inside its own callback.
                        fileUploads.remove(key)
                        fileUploads.values.forEach { call ->
                            call?.cancel()
                        }
                        callback.set(Result.failure())
                    }

                    override fun onSuccess(response: FileEnvoyResponse?, headers: Headers) {
                        Timber.i("baseUpload sucess for - $key")
                        fileUploads.remove(key)
                        if (fileUploads.isEmpty()) {
                            startBaseUpgrade(context, callback)
                        }
                    }
                })
            }
        }

        /**
         * Start Base Upgrade execution
         */
        private fun startBaseUpgrade(context: Context, callback: CallbackToFutureAdapter.Completer<Result>) {
            Timber.i("startBaseUpgrade...")
            // The start request shares the status callback, so its reply is read like a status:
            // 200 succeeds, 202 starts polling, and anything else fails.
            EnvoyApiClientHelper.getClient(context)?.startBaseUpgrade()?.enqueue(getBaseStatusCallback(context, callback))
        }

        /**
         * Monitor the start Base Upgrade Status.
         */
        private fun getBaseUpgradeStatus(context: Context, callback: CallbackToFutureAdapter.Completer<Result>) {
            // Each poll builds a new status callback, which calls back here on another 202, so the
            // polling continues until a non-202 status or an error.
            EnvoyApiClientHelper
                .getClient(context)
                ?.getBaseUpgradeStatus()
                ?.enqueue(getBaseStatusCallback(context, callback))
        }

        private fun getBaseStatusCallback(
            context: Context,
            callback: CallbackToFutureAdapter.Completer<Result>
        ): ApiCallback<EnvoyUpgradeResponse> {
            return object : ApiCallback<EnvoyUpgradeResponse>() {
                override fun onError(responseCode: Int, error: Any?, headers: Headers?) {
                    Timber.i("Base Status Callback - error")
                    callback.set(Result.failure())
                }

                override fun onSuccess(response: EnvoyUpgradeResponse?, headers: Headers) {
                    Timber.i("Base Status Callback - statusCode :  ${response?.statusCode}")
                    // Example: replies of 202, 202 and 200 give two 3000 ms waits and then
                    // success. A null response matches neither code and fails.
                    if (response?.statusCode == 200) {
                        Timber.i("Base Status Callback complete...")
                        callback.set(Result.success())
                    } else if (response?.statusCode == 202) {
                        // Still in progress: poll the status again after a delay
                        val progressHandler = Handler(Looper.getMainLooper())
                        // The poll is posted to the main thread's looper, whichever thread
                        // delivered this callback.
                        progressHandler.postDelayed({ getBaseUpgradeStatus(context, callback) }, 3000)
                    } else {
                        callback.set(Result.failure())
                    }
                }
            }
        }
    }

    /**
     * Sends initUpgrade and succeeds on any successful reply, fully reading the body and
     * discarding it.
     */
    class InitUpdateSecurityFilesWorker(private val context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

        override fun startWork(): ListenableFuture<Result> {
            Timber.i("Init Update Security Files Worker do work begins...")
            return CallbackToFutureAdapter.getFuture { completer ->
                runStartWork(this, completer)
            }
        }

        private fun runStartWork(worker: InitUpdateSecurityFilesWorker, completer: CallbackToFutureAdapter.Completer<Result>) {
            EnvoyApiClientHelper.getClient(worker.context)?.initUpgrade()?.enqueue(object : ApiCallback<ResponseBody>() {
                override fun onError(responseCode: Int, error: Any?, headers: Headers?) {
                    Timber.i("Unable to start security file upgrade - Error : ")
                    completer.set(Result.failure())
                }

                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    Timber.i("start security file upgrade - success : ")
                    try {
                        // string() reads the whole body and closes it; an IOException here is only
                        // logged, and the worker still succeeds.
                        response?.string()
                    } catch (e: IOException) {
                        Timber.e("Exception : ${e.localizedMessage}")
                    }
                    completer.set(Result.success())
                }
            })


        }
    }

    /**
     * startWork fills fileCount and fileUploads before the future is created, and runStartWork
     * then uploads the prepared files one after another.
     */
    class UpdateSecurityFilesWorker(private val context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

        /**
         * Counts files found on disk, even if their multipart later cannot be built; runStartWork
         * compares it with the number of map entries.
         */
        private var fileCount = 0
        private var path: String? = null
        private val fileUploads = HashMap<String, Call<FileEnvoyResponse>?>()
        /**
         * Assigned only in runStartWork once uploads begin, so using it earlier throws.
         */
        lateinit var fileUploadTimer: CountDownTimer

        @Throws(IOException::class)
        private fun enqueueFile(context: Context, fileName: String) {
            // Two certificate files are renamed when moved into the security subdirectory; every
            // other name is kept. The moved name lets a file that an earlier run already moved
            // still count as present.
            val movedName = when (fileName) {
                Files.SEC_CERT_UPG.fileName -> Files.EMU_UPGRADE_EEC.fileName
                Files.SEC_CERT_UPG_RB.fileName -> Files.EMU_UPGRADE_SUM_EEC.fileName
                else -> fileName
            }
            // path must already be set by startWork. The file counts if it is still in the
            // firmware directory under its own name, or already in the security subdirectory under
            // its moved name.
            if (FileUtils.existsFile(context, path!!, fileName) ||
                File(context.filesDir, "$path/${Constants.FilePath.SECURITY}/$movedName").exists()
            ) {
                fileCount++
                val firmwareDirectory = File(context.filesDir, path)
                val securityDirectory = File(firmwareDirectory, "/${Constants.FilePath.SECURITY}")
                if (!securityDirectory.exists()) {
                    securityDirectory.mkdir()
                    Timber.i("$fileName securtity directory created -> ${securityDirectory.path}")
                }

                // This repeats the mapping used for movedName, so the move target and the upload
                // key use the same name.
                var fileNameReset = fileName
                if (fileName == Files.SEC_CERT_UPG.fileName) {
                    fileNameReset = Files.EMU_UPGRADE_EEC.fileName
                } else if (fileName == Files.SEC_CERT_UPG_RB.fileName) {
                    fileNameReset = Files.EMU_UPGRADE_SUM_EEC.fileName
                }

                val dummyFilePath = File(securityDirectory.absolutePath, fileNameReset)
                // The move is skipped when the target already exists, so running again does not
                // try to move the file a second time.
                if (!dummyFilePath.exists()) {
                    FileUtils.moveAndRenameFile(
                        context, firmwareDirectory.absolutePath, securityDirectory.absolutePath,
                        fileName, fileNameReset
                    )
                    Timber.i("$fileName security file moved to -> ${securityDirectory.path}")
                }

                val multipartFile = FileUtils.getMultipartFile(
                    context, "$path/${Constants.FilePath.SECURITY}",
                    fileNameReset
                )
                multipartFile?.let {
                    // The map is keyed by the renamed file; if there is no client, the entry holds
                    // null.
                    fileUploads[fileNameReset] = EnvoyApiClientHelper.getClient(context)?.uploadFile(multipartFile)
                    Timber.i("$fileNameReset added to upload map")
                } ?: Timber.i("$fileNameReset not exist/not accessible & not added to upload map")
            } else {
                Timber.i("$fileName not exist & not added to upload map")
            }
        }

        @Throws(IOException::class)
        override fun startWork(): ListenableFuture<Result> {
            Timber.i("Update Security Files Worker do work begins...")
            // This must run before the enqueueFile calls, which read path with !!.
            path = inputData.getString("firmwarePath")
            // Upload order follows HashMap iteration, not the order of these four calls.
            enqueueFile(context, Files.SEC_CERT_UPG.fileName)
            enqueueFile(context, Files.SEC_CERT_UPG_RB.fileName)
            enqueueFile(context, Files.SEC_CERT_CA.fileName)
            enqueueFile(context, Files.SEC_CERT_CA_SUM.fileName)

            return CallbackToFutureAdapter.getFuture { completer ->
                runStartWork(this, completer)
            }
        }

        /**
         * The worker fails when no file was found or when a found file got no map entry. Example:
         * four files found but one multipart missing gives 4 versus 3, so the result is failure.
         */
        private fun runStartWork(worker: UpdateSecurityFilesWorker, completer: CallbackToFutureAdapter.Completer<Result>) {
            //Start file upload
            if (fileCount > 0) {
                Timber.i("Expected security file size $fileCount received files ${worker.fileUploads.size}")
                if (worker.fileCount == worker.fileUploads.size) {
                    Timber.i("Start uploading security files..")
                    // 120000 ms is two minutes; because the tick interval equals the total, the
                    // timer is used only for its onFinish.
                    val timeout = 120000L
                    worker.fileUploadTimer = object : CountDownTimer(timeout, timeout) {
                        override fun onTick(p0: Long) {
                        }

                        override fun onFinish() {
                            Timber.i("Timeout [2 mins].. cancel the file upload.. ")
                            // If the upload chain has already completed the future, this later set
                            // has no effect.
                            completer.set(Result.failure())
                        }
                    }
                    worker.fileUploadTimer.start()
                    this.uploadNextFile(worker.context, worker.fileUploads, completer, worker.fileUploadTimer)
                } else {
                    completer.set(Result.failure())
                }
            } else {
                completer.set(Result.failure())
            }
        }

        @Suppress("DEPRECATION")
        private fun uploadNextFile(
            context: Context,
            fileUploads: HashMap<String, Call<FileEnvoyResponse>?>,
            callback: CallbackToFutureAdapter.Completer<Result>,
            fileUploadTimer: CountDownTimer
        ) {
            // retryCount is local to one file's upload, so each file gets its own two retries:
            // three attempts at most.
            var retryCount = 2
            if (fileUploads.isEmpty()) {
                Timber.i("Uploading security File Completed.. ")
                Utility.showToast(context, context.getString(R.string.firmware_upgrade_is_complete))
                fileUploadTimer.cancel()
                callback.set(Result.success())
                return
            }

            // The method takes whichever entry the HashMap yields first, uploads it, removes it on
            // success and calls itself again, until the empty map ends with success.
            val fileUploadEntrySet = fileUploads.entries.iterator().next()
            Timber.i("Uploading security File : ")
            fileUploadEntrySet.value?.enqueue(object : ApiCallback<FileEnvoyResponse>() {
                override fun onError(responseCode: Int, error: Any?, headers: Headers?) {
                    // Error code 1001 fails the whole upload at once, with no retry.
                    if (responseCode == 1001) {
                        Timber.i("Uploading security file Error : $responseCode")
                        fileUploadTimer.cancel()
                        callback.set(Result.failure())
                        return
                    }

                    if (retryCount > 0) {
                        retryCount--
                        fileUploadEntrySet.value?.clone()?.enqueue(this)
                        Timber.i("Retrying the security file upload..")
                        Utility.showToast(context, "Retrying...")
                    } else {
                        // After the retries run out, the failed entry is removed and the calls not
                        // yet sent are cancelled before the worker fails.
                        retryCount = 2
                        fileUploads.remove(fileUploadEntrySet.key)
                        fileUploads.values.forEach { call ->
                            call?.cancel()
                        }
                        Timber.i("Uploading security file Error after retry..")
                        fileUploadTimer.cancel()
                        callback.set(Result.failure())
                    }
                }

                override fun onSuccess(response: FileEnvoyResponse?, headers: Headers) {
                    // A success resets the counter, drops this file and moves on to the next
                    // entry.
                    retryCount = 2
                    fileUploads.remove(fileUploadEntrySet.key)
                    uploadNextFile(context, fileUploads, callback, fileUploadTimer)
                }
            })
        }
    }
}
