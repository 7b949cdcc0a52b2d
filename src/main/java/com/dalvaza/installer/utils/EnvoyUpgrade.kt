/*
 * Runs a firmware upgrade of a device through its HTTP API as a chain of asynchronous calls.
 * UpdateFirmwareCallback receives a success flag and response body through
 * CallCompleteListener.onComplete. A JSON reply goes straight to initUpgrade. Any other reply
 * first uploads two base files in parallel, then starts a base upgrade that BaseStatusCallback
 * polls until a 200 leads into initUpgrade. initUpgrade builds an upload map from database image
 * entries and local files, uploadNextFile sends those files one at a time with retries, and then a
 * started upgrade is polled by StatusCallback every 3 seconds. fileCount and fileUploads are
 * shared between stages, and currentTask and error reach the UI only through
 * UpgradeStatusListener.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.FirmwareVersion
import com.dalvaza.installer.model.data.envoy.EnvoyImgInfoEntry
import com.dalvaza.installer.model.data.envoy.EnvoyUpgradeResponse
import com.dalvaza.installer.model.data.envoy.FileEnvoyResponse
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.local.database.EnvoyImageInfoDao
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody
import retrofit2.Call
import timber.log.Timber

/**
 * Class contains methods to upgrade envoy to new firmware. The upgrade process has several steps.
 */
class EnvoyUpgrade(
        var envoyInfo: PhysicalEnvoy?,
        var isForceUpgrade: Boolean,
        var firmwareVersion: FirmwareVersion,
        private val statusListener: UpgradeStatusListener
) {
    /**
     * A Handler built without arguments binds to the Looper of the constructing thread, so the
     * object must be created on a thread that has one; status polls run on that thread.
     */
    private val mHandler: Handler = Handler()
    /**
     * Holds the pending upgrade-status poll, so the next StatusCallback response can remove it
     * before deciding whether to schedule another.
     */
    private var mRunnable: Runnable? = null
    /**
     * Holds the last error set by setError. Nothing here clears it, so every later status update
     * carries it.
     */
    private var error: Error? = null
    private var currentTask: String? = null
    /**
     * Counts the files requested, including ones that turn out to be missing. It is compared with
     * fileUploads.size to detect absent files: with 3 image entries initUpgrade requests 6 + 3*2 =
     * 12, and one missing .sum file leaves 11 map entries, which is reported as an error.
     */
    private var fileCount = 0
    private var isFileUploadInProgress = false
    private var isUpdateRequested = false
    /**
     * Pending upload calls keyed by file name. A repeated name overwrites the earlier call while
     * fileCount still counts both, and HashMap iteration does not follow insertion order.
     */
    private val fileUploads = HashMap<String, Call<FileEnvoyResponse>?>()

    /**
     * Every task or error change is pushed through this single callback.
     */
    interface UpgradeStatusListener {
        //task is null if no active task
        fun onStatusUpdate(task: String?, error: Error?)
    }

    companion object {
        /**
         * Retries after the first failed attempt, so each image file gets at most three attempts.
         */
        private const val retryCount = 2
    }

    //checks version of envoy api. This can be used to check the supported upgrade endpoint version
    class CheckEnvoyApiVersionCallback(private val upgrade: EnvoyUpgrade, private val context: Context, private val callCompleteListener: CallCompleteListener) : ApiCallback() {

        /**
         * Passes the raw body on unread, so the listener can inspect its content type.
         */
        override fun onSuccess(o: Any?, headers: Headers) {
            val responseBody = o as ResponseBody?
            callCompleteListener.onComplete(true, responseBody)
        }

        /**
         * Records the error first, so a listener that only clears loading on false still reports
         * why.
         */
        override fun onError(i: Int, o: Any?, headers: Headers?) {
            upgrade.setError(context.getString(R.string.unknown_error_envoy), Exception("Unable to get the envoy version info: $o"), ErrorShow.TOAST, ErrorType.ENVOY)
            callCompleteListener.onComplete(false, null)
        }
    }

    //uploads base files such as emu_upgrade.rb, emu_upgrade.rb.sum
    class UpdateFirmwareCallback<T>(private val upgrade: EnvoyUpgrade, private val context: Context) : CallCompleteListener {
        /**
         * On failure it only clears the task, because the caller has already recorded the error.
         * On success the content type of the body chooses between skipping the base stage and
         * running it.
         */
        override fun onComplete(isSuccess: Boolean, responseObject: Any?) {

            val responseBody = responseObject as ResponseBody?

            if (isSuccess) {
                val mediaType: MediaType? = responseBody!!.contentType()
                // MediaType equality compares the whole type string, so only a body typed exactly
                // application/json, with no parameters, goes straight to initUpgrade.
                if ("application/json".toMediaTypeOrNull() == mediaType) {
                    upgrade.initUpgrade(context)
                } else {
                    upgrade.setLoading(context.getString(R.string.uploading_base_files))

                    // Each call adds one to fileCount and, if the file can be prepared, one entry
                    // to fileUploads. The check below needs both counts to be equal.
                    upgrade.uploadBaseFileToEnvoy(context, EnvoyHelper.Files.MOBILE_PRE, "emu_upgrade.rb")
                    upgrade.uploadBaseFileToEnvoy(context, EnvoyHelper.Files.MOBILE_PRE_SUM, "emu_upgrade.rb.sum")

                    if (upgrade.fileCount == upgrade.fileUploads.size) {

                        // Base uploads are all enqueued at once, unlike image files, which go one
                        // after another.
                        for (name in upgrade.fileUploads.keys) {
                            val call = upgrade.fileUploads[name]
                            call?.enqueue(object : ApiCallback() {
                                override fun onSuccess(o: Any?, headers: Headers) {
                                    val fileUploadResponse = o as FileEnvoyResponse?
                                    upgrade.fileUploads.remove(name)
                                    // Only the upload that empties the map starts the base
                                    // upgrade, so it begins once every base file has succeeded.
                                    if (upgrade.fileUploads.isEmpty()) {
                                        upgrade.setLoading(context.getString(R.string.base_upgrade_initiated))
                                        val envoyApiServer: EnvoyApiClientHelper.EnvoyApiClient? = EnvoyApiClientHelper.getClient(context)
                                        val baseUpgrade: Call<EnvoyUpgradeResponse>? = envoyApiServer?.startBaseUpgrade()

                                        baseUpgrade?.enqueue(BaseStatusCallback(upgrade, context))
                                    }
                                }

                                override fun onError(i: Int, o: Any?, headers: Headers?) {
                                    // One failed base upload removes itself, cancels the
                                    // others, reports the error and clears the active task.
                                    upgrade.fileUploads.remove(name)
                                    upgrade.fileUploads.forEach {
                                        it.value?.cancel()
                                    }
                                    upgrade.setError(context.getString(R.string.upload_envoy_files_failed), Exception("Base file upload failed: $o"), ErrorShow.TOAST, ErrorType.ENVOY)
                                    upgrade.setLoading()
                                }
                            })
                        }

                    } else {
                        // A count mismatch means a base file was neither present nor copyable
                        // under its remote name.
                        upgrade.setError(context.getString(R.string.firmware_image_files_not_found_please_download), Exception("Base Upload file count and no of files are not matching"), ErrorShow.TOAST, ErrorType.ENVOY)
                        upgrade.setLoading(null)
                    }
                }
            } else {
                upgrade.setLoading()
            }
        }
    }

    /**
     * Asks the device to prepare for an upgrade, then gathers and sends the image files.
     */
    private fun initUpgrade(context: Context) {

        setLoading(context.getString(R.string.uploading_image_files))

        //initiate upgrade
        val envoyApiServer: EnvoyApiClientHelper.EnvoyApiClient? = EnvoyApiClientHelper.getClient(context)
        val initUpgrade: Call<ResponseBody?>? = envoyApiServer?.initUpgrade()

        initUpgrade?.enqueue(object : ApiCallback() {
            override fun onSuccess(o: Any?, headers: Headers) {
                val responseBody: ResponseBody? = o as ResponseBody?
                var response: String? = null

                try {
                    // If reading fails, response stays null, which is not "", so the error branch
                    // below handles it.
                    response = responseBody?.string()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                // Resets counters left over from the base stage, so the comparison below counts
                // only image files.
                fileCount = 0
                fileUploads.clear()
                // Only an empty body counts as acceptance. Any text, or an unreadable body, is
                // reported as a failed init.
                if ("" == response) {

                    var envoyImgInfo: List<EnvoyImgInfoEntry>? = null
                    // With no part number the lookup is skipped, envoyImgInfo stays null, nothing
                    // is queued, and the "No file to upload" error follows.
                    envoyInfo?.device?.partNumber?.let { s ->
                        val sqlDb = (context.applicationContext as ITKApplication).databaseHelper
                        val dao: EnvoyImageInfoDao? = sqlDb?.envoyImageDao()
                        envoyImgInfo = dao?.getEnvoyImgInfo(s, firmwareVersion.buildTime)
                    }

                    // The six fixed files are queued only when the database returns at least one
                    // image entry for this part number and build time.
                    if (envoyImgInfo != null && !envoyImgInfo!!.isEmpty()) {
                        enqueueFile(context, EnvoyHelper.Files.EMU_UPGRADE_EEC.fileName)
                        enqueueFile(context, EnvoyHelper.Files.EMU_UPGRADE_SUM_EEC.fileName)
                        enqueueFile(context, EnvoyHelper.Files.UPGRADE_FILES_EEC.fileName)
                        enqueueFile(context, EnvoyHelper.Files.UPGRADE_FILES_EEC_SUM.fileName)
                        enqueueFile(context, EnvoyHelper.Files.PKG_VERSIONS_EEC.fileName)
                        enqueueFile(context, EnvoyHelper.Files.PKG_VERSIONS_SUM_EEC.fileName)
                        envoyImgInfo?.forEach {
                            Timber.i("== adding ${it.name}")
                            // Each entry adds two files. For example, "core.tgz" yields
                            // "core.tgz.eepkg" and "core.sum.eepkg", and every ".tgz" in the name
                            // is replaced.
                            enqueueFile(context, "${it.name}.eepkg")
                            enqueueFile(context, "${it.name.replace(".tgz", ".sum")}.eepkg")
                        }
                    }

                    if (fileCount > 0) {
                        Timber.i("Expected file size $fileCount received files ${fileUploads.size}")
                        // Unequal counts mean at least one requested file was missing locally or
                        // could not be made into a multipart part.
                        if (fileCount == fileUploads.size) {

                            isFileUploadInProgress = true
                            Timber.i("Start uploading firmware..")
                            // Passes the shared map itself; uploadNextFile removes entries from it
                            // as they finish.
                            uploadNextFile(context, fileUploads)

                        } else {
                            setError(context.getString(R.string.firmware_image_files_not_found_please_download), Exception("Upload file count and no of files are not matching"), ErrorShow.TOAST, ErrorType.ENVOY)
                            setLoading()
                        }
                    } else {
                        setError(context.getString(R.string.unknown_error_app), Exception("No file to upload: From DB ${envoyImgInfo?.size
                                ?: 0} files received"), ErrorShow.TOAST, ErrorType.ENVOY)
                        setLoading()
                    }
                } else {
                    setError(context.getString(R.string.unknown_error_envoy), Exception("XAPI, Unable to init upgrade: $response"), ErrorShow.TOAST, ErrorType.ENVOY)
                    this@EnvoyUpgrade.setLoading()
                }
            }

            override fun onError(i: Int, o: Any?, headers: Headers?) {
                setError(context.getString(R.string.unable_to_start_upgrade), Exception("XAPI, Unable to init upgrade: $o"), ErrorShow.TOAST, ErrorType.ENVOY)
                this@EnvoyUpgrade.setLoading()
            }
        })
    }

    /**
     * Increments fileCount before checking existence, so a missing file still raises the expected
     * count and later triggers the mismatch error.
     */
    private fun enqueueFile(context: Context, fileName: String) {
        fileCount++

        if (FileUtils.existsFile(context, firmwareVersion.path, fileName)) {

            // A null multipart result also leaves the file out of the map while it stays counted.
            FileUtils.getMultipartFile(context, firmwareVersion.path, fileName)?.let {
                fileUploads[fileName] = EnvoyApiClientHelper.getClient(context, true)?.uploadFile(it)
            }
            Timber.i("$fileName added to upload map")

        } else {
            Timber.i("$fileName not exist & not added to upload map")
        }
    }

    /**
     * Sends one file and calls itself from the success callback, so files go one after another
     * until the map is empty. Progress uses fileCount - map.size as the finished count: with
     * fileCount 10 and 7 entries left, the arguments are 3 and 10.
     */
    private fun uploadNextFile(context: Context, map: HashMap<String, Call<FileEnvoyResponse>?>) {

        setLoading(context.getString(R.string.uploading_files_, fileCount - map.size, fileCount))

        if (map.isEmpty()) {
            isFileUploadInProgress = false

            // A forced upgrade passes "devimg" to startUpgrade; otherwise the argument is null.
            val selectedRadio: String? = if (isForceUpgrade) "devimg" else null
            val startUpgrade: Call<EnvoyUpgradeResponse>? = EnvoyApiClientHelper.getClient(context)?.startUpgrade(selectedRadio)
            startUpgrade?.enqueue(StatusCallback(this, context))
            isUpdateRequested = true

            setLoading(context.getString(R.string.updating_firmware))

        } else {
            // A fresh local budget for this file. It shadows the companion constant, and because
            // the retry below reuses the same callback object, every attempt for this file shares
            // it.
            var retryCount = retryCount
            System.gc()
            // Takes whichever entry the HashMap iterator yields first.
            val entry = map.entries.iterator().next()
            entry.value?.enqueue(object : ApiCallback() {
                override fun onError(i: Int, o: Any?, headers: Headers?) {
                    if (retryCount > 0) {
                        retryCount--
                        //re-schedule for retry
                        entry.value?.clone()?.enqueue(this)

                        // The retry is already enqueued, so a failure to show the toast cannot
                        // stop it.
                        try {
                            if (!TextUtils.isEmpty("Retrying...")) {
                                Toast.makeText(context, "Retrying...", Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    } else {
                        //retries count exceed, remove it
                        retryCount = EnvoyUpgrade.retryCount
                        // After the last retry the chain stops: this entry is dropped, the
                        // remaining calls are cancelled, and uploadNextFile is not called again.
                        map.remove(entry.key)
                        map.entries.forEach {
                            it.value?.cancel()
                        }
                        setLoading()
                        setError(context.getString(R.string.upload_envoy_files_failed), Exception("Envoy file upload failed: " + o?.toString()), ErrorShow.TOAST, ErrorType.ENVOY)
                    }
                }

                override fun onSuccess(o: Any?, headers: Headers) {
                    val fileResponse = o as FileEnvoyResponse?
                    retryCount = EnvoyUpgrade.retryCount
                    // Removing the entry before recursing is what moves the next call to the front
                    // and makes the empty-map branch reachable.
                    map.remove(entry.key)
                    uploadNextFile(context, map)
                }
            })
        }
    }

    /**
     * Handles both the startUpgrade reply and each later getUpgradeStatus poll. A 202 schedules
     * another poll 3000 ms later, so replies of 202, 202, 200 mean two polls about 3 seconds apart
     * and then completion.
     */
    private class StatusCallback(private val upgrade: EnvoyUpgrade, private val context: Context) : ApiCallback() {

        override fun onSuccess(o: Any?, headers: Headers) {
            val upgradeVersionResponse = o as EnvoyUpgradeResponse?
            upgrade.mRunnable?.let { upgrade.mHandler.removeCallbacks(it) }
            upgrade.mRunnable = null

            when (upgradeVersionResponse?.statusCode) {

                200 -> {
                    // Clearing the task before the toast tells the listener that no upgrade is
                    // active.
                    upgrade.setLoading()
                    val text: String = context.getString(R.string.firmware_upgrade_is_complete)
                    try {
                        if (!TextUtils.isEmpty(text)) {
                            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
                        }

                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                202 -> {
                    upgrade.currentTask = context.getString(R.string.updating_firmware)
                    upgrade.statusListener.onStatusUpdate(upgrade.currentTask, upgrade.error)
                    // Each poll gets a new StatusCallback, which repeats this decision on its
                    // reply.
                    upgrade.mRunnable = Runnable {
                        val envoyApiServer: EnvoyApiClientHelper.EnvoyApiClient? = EnvoyApiClientHelper.getClient(context)
                        val upgradeStatus: Call<EnvoyUpgradeResponse>? = envoyApiServer?.getUpgradeStatus()
                        upgradeStatus?.enqueue(StatusCallback(upgrade, context))
                    }
                    upgrade.mRunnable?.let { upgrade.mHandler.postDelayed(it, 3000) }
                }

                else -> {
                    upgrade.setLoading()

                    upgrade.setError(context.getString(R.string.unable_to_upgrade_envoy), Exception("Status code : ${upgradeVersionResponse?.statusCode} " +
                            "Reason code: ${upgradeVersionResponse?.reasonCode} " +
                            "Message ${upgradeVersionResponse?.messageKey}"), ErrorShow.TOAST, ErrorType.ENVOY)
                }
            }
        }

        /**
         * Errors also stop polling, because nothing is rescheduled after the pending runnable is
         * removed.
         */
        override fun onError(i: Int, o: Any?, headers: Headers?) {

            upgrade.mRunnable?.let { upgrade.mHandler.removeCallbacks(it) }
            upgrade.mRunnable = null

            //500 and 504 errors are treated as the envoy restarting
            if (i == 504 || i == 500) {

                // The task is set to this literal instead of null, so the listener sees a restart
                // in progress rather than idle. The stored envoy connection is dropped and the
                // error is then reported with this task.
                upgrade.currentTask = "ENVOY_RESTARTING"
                upgrade.statusListener.onStatusUpdate(upgrade.currentTask, upgrade.error)

                val instance = PreferencesManager.getInstance(context)
                instance?.disconnectEnvoy()

                upgrade.setError(context.getString(R.string.restarting_envoy), Exception("Envoy restarting: $o"), ErrorShow.TOAST, ErrorType.ENVOY)
            } else {
                upgrade.setLoading()
                upgrade.setError(context.getString(R.string.unknown_error_envoy), Exception("Envoy File upgrade failed: $o"), ErrorShow.TOAST, ErrorType.ENVOY)
            }
        }
    }

    /**
     * Notifies with the current task unchanged. Callers that follow with setLoading() cause a
     * second update with a null task. The return value is always true.
     */
    fun setError(str: String?, error: Exception, show: ErrorShow, errorType: ErrorType): Boolean {
        this.error = Error(str, error, show, errorType)
        statusListener.onStatusUpdate(currentTask, this.error)
        return true
    }

    /**
     * The default null means no active task; the last error is sent along unchanged.
     */
    fun setLoading(task: String? = null) {
        currentTask = task
        statusListener.onStatusUpdate(currentTask, error)
    }

    /**
     * Counts first and adds a map entry only when the file under remoteFileName is ready. An
     * existing remote file is used as it is. Otherwise the local file named by envoyEnum is copied
     * to that name, and if the source is missing or the copy throws, it returns with fileCount
     * raised but no entry added.
     */
    fun uploadBaseFileToEnvoy(context: Context, envoyEnum: EnvoyHelper.Files, remoteFileName: String) {
        fileCount++
        if (!FileUtils.existsFile(context, firmwareVersion.path, remoteFileName)) {
            var isFileCopied = false
            //Copy the local base file under the remote file name
            val localFile: File = FileUtils.getFile(context, firmwareVersion.path, envoyEnum.fileName)
            if (localFile.exists()) {
                try {
                    val inputStream = FileInputStream(localFile)
                    val outputStream = FileOutputStream(FileUtils.getFile(context, firmwareVersion.path, remoteFileName))
                    // Reads the whole source file into memory before writing the copy.
                    val f = inputStream.readBytes()
                    outputStream.write(f)
                    inputStream.close()
                    outputStream.flush()
                    outputStream.close()
                    isFileCopied = true
                } catch (e: Exception) {
                }
            }
            if (!isFileCopied) return
        }
        // A null multipart result also leaves the file counted but absent from the map.
        FileUtils.getMultipartFile(context, firmwareVersion.path, remoteFileName)?.let { multipartFile ->
            fileUploads[remoteFileName] = EnvoyApiClientHelper.getClient(context, true)?.baseUpload(multipartFile)
        }
    }

    /**
     * Handles the base upgrade reply and its polls. A 200 moves on to initUpgrade, a 202 polls
     * getBaseUpgradeStatus again after 3000 ms, and anything else is reported as an error.
     */
    private class BaseStatusCallback(private val upgrade: EnvoyUpgrade, private val context: Context) : ApiCallback() {
        override fun onSuccess(o: Any?, headers: Headers) {

            val versionResponse = o as EnvoyUpgradeResponse?

            when (versionResponse?.statusCode) {

                200 -> {
                    upgrade.initUpgrade(context)
                }

                202 -> {
                    // The base-stage poll uses its own Handler and is not stored in mRunnable, so
                    // StatusCallback's removeCallbacks does not reach it.
                    val mHandler = Handler()

                    mHandler.postDelayed(object : Runnable {
                        override fun run() {
                            val envoyApiServer: EnvoyApiClientHelper.EnvoyApiClient? = EnvoyApiClientHelper.getClient(context)
                            val baseUpgradeStatus: Call<EnvoyUpgradeResponse>? = envoyApiServer?.getBaseUpgradeStatus()
                            baseUpgradeStatus?.enqueue(BaseStatusCallback(upgrade, context))
                        }
                    }, 3000)
                }

                else -> {
                    upgrade.setError(context.getString(R.string.unknown_error_envoy), Exception("Base File upgrade failed, status code: ${versionResponse?.statusCode}"), ErrorShow.TOAST, ErrorType.ENVOY)
                    upgrade.setLoading()
                }
            }
        }

        override fun onError(i: Int, o: Any?, headers: Headers?) {
            // A transport or HTTP error ends the base stage; no further poll is scheduled.
            upgrade.setError(context.getString(R.string.unknown_error_envoy), Exception("Base File upgrade failed: $o"), ErrorShow.TOAST, ErrorType.ENVOY)
            upgrade.setLoading()
        }
    }
}
