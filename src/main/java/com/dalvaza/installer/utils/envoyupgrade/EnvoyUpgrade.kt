/*
 * Runs a firmware upgrade of a connected device as a chain of asynchronous API calls, reporting
 * each step and any error to one listener. updateFirmware reads the device API version. Newer
 * versions go straight to initUpgrade. Older ones first upload and apply base files through
 * uploadUpgradeToEnvoy and BaseStatusCallback, which then calls initUpgrade. initUpgrade prepares
 * the device and starts an upload server, and UploadServerStartCallback then calls
 * startUpgradePush. startUpgradePush queues the firmware and package files and uploads them one by
 * one. The last upload triggers startUpgrade, whose progress StatusCallback polls. fileCount and
 * fileUploads are shared by the base and firmware phases and are reset at the start of each.
 */
package com.dalvaza.installer.utils.envoyupgrade

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnvoyUpgradeResponse
import com.dalvaza.installer.core.data.envoy.FileEnvoyResponse
import com.dalvaza.installer.core.data.envoy.XApiVersionResponse
import com.dalvaza.installer.firmwaredownload.FirmwareDownloadUtil
import com.dalvaza.installer.firmwaredownload.FirmwareVersion
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnvoyImgInfoEntry
import com.dalvaza.installer.model.data.envoy.EnvoyUpgradeFilesResponse
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.Constants.EnvoyUpgradeReasonCodes
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.google.gson.Gson
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.Call
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.SortedMap
import java.util.TreeMap

/**
 * envoyInfo must be non-null for updateFirmware to go ahead, and its device part number selects
 * which image files are sent.
 */
class EnvoyUpgrade(
    private var envoyInfo: PhysicalEnvoy?,
    private var isForceUpgrade: Boolean,
    private var firmwareVersion: FirmwareVersion,
    private val statusListener: UpgradeStatusListener
) {
    /**
     * Main-thread handler that StatusCallback uses to schedule the next status poll.
     */
    val mHandler = Handler(Looper.getMainLooper())
    /**
     * The poll currently posted to mHandler, kept so it can be cancelled; it is null when none is
     * pending.
     */
    var mRunnable: Runnable? = null
    /**
     * Last loading title sent to the listener; null means no task is shown.
     */
    @JvmField var currentTask: String? = null
    /**
     * Last reported error. It is sent along with every later setLoading call until updateFirmware
     * clears it.
     */
    @JvmField var error: Error? = null
    /**
     * Set to true once startUpgrade has sent the upgrade request.
     */
    @JvmField var isUpdateRequested = false
    /**
     * Set when the sequential firmware upload begins in startUpgradePush and cleared in
     * startUpgrade.
     */
    @JvmField var isFileUploadInProgress = false
    /**
     * Pending upload calls, keyed by file name. If a name is queued twice, its entry is
     * overwritten, so the map ends up smaller than fileCount and the count check reports an error.
     */
    private val fileUploads: HashMap<String, Call<FileEnvoyResponse>?> = HashMap()
    /**
     * Number of files the current phase tried to queue, counted whether or not each file existed.
     * Comparing it with fileUploads.size reveals missing files.
     */
    private var fileCount: Int = 0

    fun interface UpgradeStatusListener {
        fun onStatusUpdate(currentTask: String?, error: Error?)
    }

    // Queue a base file for upload to the Envoy
    private fun uploadBaseFileToEnvoy(context: Context, file: String) {
        // Counted before the existence check, so a missing file leaves fileCount one ahead of
        // fileUploads.
        fileCount++
        if (FileUtils.existsFile(context, firmwareVersion.path, file)) {
            val filePart = FileUtils.getMultipartFile(context, firmwareVersion.path, file)
            if (filePart != null) {
                val fileUploadApi =
                    EnvoyApiClientHelper.getClient(context)
                // Only the built call is stored here; it is not sent until uploadUpgradeToEnvoy
                // enqueues it.
                fileUploads[file] =
                    fileUploadApi?.baseUpload(filePart)
            }
        }
    }

    private fun copyAndRenameBaseFiles(context: Context, source: String, dest: String) {
        // Copies the source file within the firmware folder under the fixed emu_upgrade name that
        // the upload step looks for.
        FileUtils.copyFile(context, firmwareVersion.path, source, dest)
    }

    private fun copyBaseFilesFromAssets(context: Context, fileName: String, destinationPath: String) {
        Timber.i("copyBaseFilesFromAssetsFolder..  $fileName to : $destinationPath")
        try {
            // Creates the target file in the destination folder if needed, then streams the asset
            // of the same name into it in 1024-byte chunks. An IOException is only logged, and the
            // sequence carries on to the upload step.
            val file = File(FileUtils.getFilePath(context, destinationPath, fileName))
            if (!file.exists()) {
                file.createNewFile()
            }
            val inputStream = context.assets.open(fileName)
            val outputStream: OutputStream =
                FileOutputStream(FileUtils.getFilePath(context, destinationPath, fileName))
            val buffer = ByteArray(1024)
            var read = inputStream.read(buffer)
            while (read != -1) {
                outputStream.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
        } catch (e: IOException) {
            Timber.e("Exception : ${e.localizedMessage}")
        }
    }

    private fun uploadNextFile(
        context: Context,
        fileUploadsSorted: SortedMap<String, Call<FileEnvoyResponse>?>
    ) {
        // This counter is local to the call and captured by the callback below, so each file gets
        // two retries. Retries reuse that same callback and therefore share this counter.
        var timesToRetry = 2
        val preferencesManager = PreferencesManager.getInstance(context)
        preferencesManager?.setTotalFirmareFilesCountToUpgrade(
            fileCount
        )
        // Progress counts the files already removed from the map: with 12 queued and 9 left, it
        // shows 3 of 12.
        setLoading(
            context.getString(
                R.string.uploading_files_,
                (fileCount - fileUploadsSorted.size),
                fileCount
            )
        )
        // An empty map ends the chain. The last successful upload recurses with an empty copy, and
        // startUpgrade then sends the upgrade request.
        if (fileUploadsSorted.isEmpty()) {
            startUpgrade(context)
        } else {
            System.gc()
            // Because of TreeMap ordering, files are sent in ascending name order, not in the
            // order they were queued.
            val map = fileUploadsSorted.entries.iterator().next()
            Timber.i("Uploading File : ${map.key}")
            map.value?.enqueue(object :
                ApiCallback<FileEnvoyResponse>() {

                override fun onError(
                    errorCode: Int,
                    body: Any?,
                    headers: Headers?
                ) {
                    Timber.i("Unable to connect to IQ Gateway server -> errorCode: $errorCode")
                    when (errorCode) {
                        // Error codes 1001 and -1004 stop the upload at once, with no retry.
                        1001 -> {
                            setLoading(null)
                            setError(
                                context.getString(R.string.upload_envoy_files_failed),
                                Exception("Envoy file upload failed: ${body?.toString()}"),
                                ErrorShow.DIALOG, ErrorType.ENVOY
                            )
                        }

                        -1004 -> {
                            setLoading(null)
                            Timber.i("Unable to connect to IQ Gateway server [-1004 error]")
                            setError(
                                context.getString(R.string.unable_to_connect_gateway_error),
                                Exception("Envoy file upload failed: ${body?.toString()}"),
                                ErrorShow.DIALOG, ErrorType.ENVOY
                            )
                        }

                        else -> {
                            // Any other error is retried while the counter allows and
                            // EnvoyHelper.isConnectedViaAPMode still reports true. If AP mode is
                            // lost, every remaining call is cancelled and the upload ends with an
                            // error.
                            if (timesToRetry > 0) {
                                val connectedSsid =
                                    EnvoyHelper.isConnectedViaAPMode(context)
                                if (!connectedSsid) {
                                    Timber.i("AP mode Not connected.. ")
                                    for (call in fileUploadsSorted.values) {
                                        call?.cancel()
                                    }
                                    setLoading(null)
                                    timesToRetry = 0
                                    setError(
                                        context.getString(R.string.upload_envoy_files_failed),
                                        Exception("Envoy file upload failed: AP Mode Lost"),
                                        ErrorShow.DIALOG, ErrorType.ENVOY
                                    )
                                    return
                                }
                                timesToRetry--
                                map.value?.clone()?.enqueue(this)
                                Timber.i("Retrying the file upload..${map.key}")
                                Utility.showToast(
                                    context,
                                    context.getString(R.string.file_upload_failed_retrying)
                                )
                            } else {
                                // Reached on the third failure of the same file (after the counter
                                // goes 2, 1, 0). It cancels the remaining calls and reports the
                                // failure.
                                timesToRetry = 2
                                fileUploadsSorted.remove(map.key)
                                for (call in fileUploadsSorted.values) {
                                    call?.cancel()
                                }
                                setLoading(null)
                                setError(
                                    context.getString(R.string.upload_envoy_files_failed),
                                    Exception("Envoy file upload failed: ${body?.toString()}"),
                                    ErrorShow.DIALOG, ErrorType.ENVOY
                                )
                            }
                        }
                    }
                }

                override fun onSuccess(
                    response: FileEnvoyResponse?,
                    headers: Headers
                ) {
                    Timber.i("File upload response success")
                    timesToRetry = 2
                    // The finished file is removed and the rest are copied into a new TreeMap. The
                    // recursive call then uploads the next file and refreshes the progress title.
                    fileUploadsSorted.remove(map.key)
                    val map1 =
                        TreeMap(
                            fileUploadsSorted
                        )
                    uploadNextFile(context, map1)
                }
            })
        }
    }

    private fun uploadUpgradeToEnvoy(context: Context) {
        // Base phase: resets the shared counters, prepares the base files in the firmware folder,
        // and checks that every expected file exists before any upload starts.
        setLoading(context.getString(R.string.uploading_base_files))
        fileCount = 0
        fileUploads.clear()

        // These two are deleted before being recreated below, so the existence check only finds
        // copies made during this run.
        FileUtils.deleteFile(context, firmwareVersion.path, "emu_upgrade.rb")
        FileUtils.deleteFile(context, firmwareVersion.path, "emu_upgrade.rb.sum")
        Timber.i("Firmware version : ${firmwareVersion.versionName}")
        // With signature files, five files are copied under emu_upgrade names and queued; without
        // them, two files come from the app assets. fileCount is therefore 5 or 2.
        if (FirmwareDownloadUtil.isSignatureFileAvailable(context, firmwareVersion.path)) {
            Timber.i("Signature files are present.. upload signature base files from s3..")
            copyAndRenameBaseFiles(context, EnvoyHelper.Files.MOBILE_PRE.fileName, "emu_upgrade.rb")
            copyAndRenameBaseFiles(context, EnvoyHelper.Files.MOBILE_PRE_RB_SUM.fileName, "emu_upgrade.rb.sum")
            copyAndRenameBaseFiles(
                context,
                EnvoyHelper.SignatureFiles.MOBILE_PRE_SUM.fileName,
                "emu_upgrade.sum"
            )
            copyAndRenameBaseFiles(
                context,
                EnvoyHelper.SignatureFiles.MOBILE_PRE_MF_SIG.fileName,
                "emu_upgrade.mf.sig"
            )
            copyAndRenameBaseFiles(
                context,
                EnvoyHelper.SignatureFiles.MOBILE_PRE_RB_MF_SIG.fileName,
                "emu_upgrade.rb.mf.sig"
            )
            uploadBaseFileToEnvoy(context, "emu_upgrade.rb")
            uploadBaseFileToEnvoy(context, "emu_upgrade.rb.sum")
            uploadBaseFileToEnvoy(context, "emu_upgrade.sum")
            uploadBaseFileToEnvoy(context, "emu_upgrade.mf.sig")
            uploadBaseFileToEnvoy(context, "emu_upgrade.rb.mf.sig")
        } else {
            Timber.i("Signature file not present.. upload the emu upgrade (downloaded) files from assets")
            copyBaseFilesFromAssets(context, "emu_upgrade.rb", firmwareVersion.path)
            copyBaseFilesFromAssets(
                context,
                "emu_upgrade.rb.sum",
                firmwareVersion.path
            )
            uploadBaseFileToEnvoy(context, "emu_upgrade.rb")
            uploadBaseFileToEnvoy(context, "emu_upgrade.rb.sum")
        }
        // Any missing file makes the counts differ (for example, 5 attempted but 4 stored), and
        // then nothing is uploaded.
        if (fileCount != fileUploads.size) {
            Timber.i("Filecount not matching; Count: $fileCount FileUpload Size: ${fileUploads.size}")
            setError(
                context.getString(R.string.firmware_image_files_not_found_please_download),
                Exception("Base Upload file count and no of files are not matching"),
                ErrorShow.DIALOG, ErrorType.ENVOY
            )
            setLoading(null)
            return
        }
        // Base files are sent in parallel; the base upgrade starts only when the last success
        // empties the map. On any error the rest are cancelled and the failure is reported.
        for (fileNmae in fileUploads.keys) {
            fileUploads[fileNmae]?.enqueue(object : ApiCallback<FileEnvoyResponse>() {
                override fun onError(errorCode: Int, body: Any?, headers: Headers?) {
                    // The failed file is dropped from the map and every other pending call is
                    // cancelled.
                    fileUploads.remove(fileNmae)
                    for (call in fileUploads.values) {
                        call?.cancel()
                    }
                    setLoading(null)
                    setError(
                        context.getString(R.string.upload_envoy_files_failed),
                        Exception("Envoy base file upload failed: ${body?.toString()}"),
                        ErrorShow.DIALOG, ErrorType.ENVOY
                    )
                }

                override fun onSuccess(
                    response: FileEnvoyResponse?,
                    headers: Headers
                ) {
                    fileUploads.remove(fileNmae)
                    // Only the success that empties the map starts the base upgrade, so it runs
                    // once, after all base files have arrived.
                    if (fileUploads.isEmpty()) {
                        startBaseUpgrade(context)
                    }
                }
            })
        }
    }

    private fun startBaseUpgrade(
        context: Context
    ) {
        // BaseStatusCallback handles the reply, polls the base status while the device answers
        // 202, and calls initUpgrade on 200.
        setLoading(context.getString(R.string.base_upgrade_initiated))
        val fileUploadApi =
            EnvoyApiClientHelper.getClient(context)
        fileUploadApi?.startBaseUpgrade()?.enqueue(getBaseStatusCallback(context))
    }

    fun getBaseUpgradeStatus(context: Context) {
        val envoyUpgradeStatusApi =
            EnvoyApiClientHelper.getClient(context)
        // BaseStatusCallback calls this for each poll; every request gets a new callback object.
        envoyUpgradeStatusApi?.getBaseUpgradeStatus()?.enqueue(getBaseStatusCallback(context))
    }

    private fun getBaseStatusCallback(context: Context): ApiCallback<EnvoyUpgradeResponse> =
        BaseStatusCallback(this, context)

    // Queue a firmware file for upload to the Envoy
    private fun enqueueFile(context: Context, file: String) {
        // Same counting rule as uploadBaseFileToEnvoy, but the request is built with uploadFile.
        fileCount++
        if (FileUtils.existsFile(context, firmwareVersion.path, file)) {
            val filePart = FileUtils.getMultipartFile(context, firmwareVersion.path, file)
            if (filePart != null) {
                val fileUploadApi =
                    EnvoyApiClientHelper.getClient(context)
                fileUploads[file] =
                    fileUploadApi?.uploadFile(filePart)
            }
            Timber.i("$file added to upload map")
        } else {
            Timber.i("$file not exist & not added to upload map")
        }
    }

    // Queue a package file for upload through the aux upgrade client
    private fun enqueueFileForPackage(context: Context, file: String) {
        fileCount++
        if (FileUtils.existsFile(context, firmwareVersion.path, file)) {
            val filePart = FileUtils.getMultipartFile(context, firmwareVersion.path, file)
            if (filePart != null) {
                // Package files go through the aux upgrade client and uploadFilePackage instead of
                // the default client.
                val fileUploadApi =
                    EnvoyApiClientHelper.getClientForAuxUpgrade(context)
                fileUploads[file] =
                    fileUploadApi?.uploadFilePackage(filePart)
            }
            Timber.i("$file added to upload map")
        } else {
            Timber.i("$file not exist & not added to upload map")
        }
    }

    private fun startUpgrade(
        context: Context
    ) {
        // All uploads are finished at this point. A forced upgrade names devimg in the request;
        // otherwise null is sent.
        isFileUploadInProgress = false
        val fileNameToUpload = when (isForceUpgrade) {
            true -> "devimg"
            else -> null
        }
        val envoyUpgradeApi =
            EnvoyApiClientHelper.getClient(context)
        // StatusCallback handles the reply and keeps polling while the device reports 202.
        envoyUpgradeApi?.startUpgrade(fileNameToUpload)?.enqueue(getStatusCallback(context))
        isUpdateRequested = true
        setLoading(context.getString(R.string.updating_firmware))
    }

    fun getStatusCallback(context: Context): ApiCallback<EnvoyUpgradeResponse> =
        StatusCallback(this, context)

    /**
     * Maps the reason code from a 500 status to a message. Several codes share one message, and
     * any code not listed falls back to the 2500 text; for example, R2505 gives the 2504 text.
     */
    fun getErrorMessageForEnvoyUpdate(reasonCode: Int, context: Context): String {
        return when (EnvoyUpgradeReasonCodes.fromCode(reasonCode)) {
            EnvoyUpgradeReasonCodes.R2500 -> context.getString(R.string.envoy_update_status_error_message_2500)
            EnvoyUpgradeReasonCodes.R2501 -> context.getString(R.string.envoy_update_status_error_message_2501)
            EnvoyUpgradeReasonCodes.R2502 -> context.getString(R.string.envoy_update_status_error_message_2502)
            EnvoyUpgradeReasonCodes.R2503 -> context.getString(R.string.envoy_update_status_error_message_2503)
            EnvoyUpgradeReasonCodes.R2504,
            EnvoyUpgradeReasonCodes.R2505,
            EnvoyUpgradeReasonCodes.R2506,
            EnvoyUpgradeReasonCodes.R2507,
            EnvoyUpgradeReasonCodes.R2510,
            EnvoyUpgradeReasonCodes.R2512,
            EnvoyUpgradeReasonCodes.R2515,
            EnvoyUpgradeReasonCodes.R2518 -> context.getString(R.string.envoy_update_status_error_message_2504)
            EnvoyUpgradeReasonCodes.R2508 -> context.getString(R.string.envoy_update_status_error_message_2508)
            EnvoyUpgradeReasonCodes.R2509 -> context.getString(R.string.envoy_update_status_error_message_2509)
            EnvoyUpgradeReasonCodes.R2511,
            EnvoyUpgradeReasonCodes.R2513 -> context.getString(R.string.envoy_update_status_error_message_2511)
            EnvoyUpgradeReasonCodes.R2514 -> context.getString(R.string.envoy_update_status_error_message_2514)
            EnvoyUpgradeReasonCodes.R2517 -> context.getString(R.string.envoy_update_status_error_message_2517)
            else -> context.getString(R.string.envoy_update_status_error_message_2500)
        }
    }

    /**
     * Cancels the pending status poll, if there is one. StatusCallback calls this before handling
     * each reply, so at most one poll is posted at a time.
     */
    fun removeHandlerCallback() {
        mRunnable?.let { mHandler.removeCallbacks(it) }
        mRunnable = null
    }

    /**
     * Entry point: clears any earlier error, then picks the path based on the device API version.
     */
    fun updateFirmware(context: Context) {
        error = null
        setLoading(context.getString(R.string.initiating_firmware_upgrade))
        Timber.i(
            "Upgrading" +
                    " to '${firmwareVersion.versionName}' from the location '${firmwareVersion.path}'"
        )
        if (envoyInfo != null) {
            checkEnvoyApiVersion(context, CallCompleteListener<ResponseBody> { isSuccess, body ->
                if (isSuccess) {
                    // Only a JSON body is parsed; any other content type goes straight to the
                    // base-file path.
                    if (body.contentType()?.let { it.type == "application" && it.subtype == "json" } == true) {
                        val xApiVersionResponse = Gson().fromJson(
                            body.byteStream()?.bufferedReader()?.use { it.readText() },
                            XApiVersionResponse::class.java
                        )
                        // This is a string comparison against "02.10". For example, "02.11" gives
                        // a positive result and skips the base files, while "02.10" gives 0 and
                        // takes the base path.
                        val isXAPiUptodate =
                            xApiVersionResponse?.api_version?.compareTo("02.10")!! > 0
                        Timber.i(
                            "%s%s",
                            "X-Api version : ${xApiVersionResponse?.api_version} isXAPiUptodate : ",
                            isXAPiUptodate
                        )
                        if (isXAPiUptodate) {
                            initUpgrade(context)
                        } else {
                            uploadUpgradeToEnvoy(context)
                        }
                    } else {
                        uploadUpgradeToEnvoy(context)
                    }
                } else {
                    // checkEnvoyApiVersion has already reported the error, so only the loading
                    // title is cleared here.
                    setLoading(null)
                }
            })
        } else {
            setLoading(null)
            setError(
                context.getString(R.string.unknown_error_envoy),
                Exception("Envoy Info is not available"), ErrorShow.DIALOG, ErrorType.ENVOY
            )
        }
    }

    private fun checkEnvoyApiVersion(
        context: Context,
        callCompleteListener: CallCompleteListener<ResponseBody>
    ) {
        val api =
            EnvoyApiClientHelper.getClient(context)
        api?.getApiVersion()?.enqueue(object : ApiCallback<ResponseBody>() {
            override fun onError(errorCode: Int, body: Any?, headers: Headers?) {
                setError(
                    context.getString(R.string.unknown_error_envoy),
                    Exception("Unable to get the envoy version info: $body"),
                    ErrorShow.DIALOG, ErrorType.ENVOY
                )
                // The error is set before the listener hears of the failure, so the caller only
                // needs to clear the title.
                callCompleteListener.onComplete(false, null)
            }

            override fun onSuccess(response: ResponseBody?, headers: Headers) {
                callCompleteListener.onComplete(true, response)
            }
        })
    }

    /**
     * Asks the device to prepare for the image upload, then starts the upload server. This is also
     * reached when the base upgrade reports 200.
     */
    fun initUpgrade(context: Context) {
        Timber.i("initUpgrade..")
        setLoading(context.getString(R.string.uploading_image_files))
        EnvoyApiClientHelper.getClient(context)
            ?.initUpgrade()?.enqueue(object : ApiCallback<ResponseBody>() {
                override fun onError(errorCode: Int, body: Any?, headers: Headers?) {
                    setError(
                        context.getString(R.string.unable_to_start_upgrade),
                        Exception("XAPI, Unable to init upgrade: $body"),
                        ErrorShow.DIALOG, ErrorType.ENVOY
                    )
                    setLoading(null)
                }

                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    var bodyContent: String? = null
                    try {
                        // Reading the body consumes it. An IOException leaves bodyContent null,
                        // which leads to the error branch below.
                        bodyContent = response?.string()
                    } catch (e: IOException) {
                        Timber.e("Exception : ${e.localizedMessage}")
                    }

                    // Clears the counters left from the base phase before the image files are
                    // queued.
                    fileCount = 0
                    fileUploads.clear()
                    // Proceeds only when the body text is empty; any other content, including
                    // null, is reported as an init failure.
                    if ("" == bodyContent) {
                        val filesResponse: EnvoyUpgradeFilesResponse? =
                            EnvoyUpgradeFilesResponse.createInstance(context, firmwareVersion.path)

                        // Takes the image list from the entry whose part number matches the
                        // device. With no part number or no match this is null, and
                        // startUpgradePush then reports an unrecognised part number.
                        val envoyImageInfo = if (envoyInfo?.device?.partNumber != null) {
                            filesResponse?.deviceInfo?.find { envoyDeviceInfo ->
                                envoyDeviceInfo.partNumber == envoyInfo?.device?.partNumber
                            }?.imgInfo
                        } else null
                        Timber.i("Envoy part number : ${envoyInfo?.device?.partNumber}")
                        Timber.i("Envoy Firmware Build Time : ${firmwareVersion.buildTime.toString()}")

                        val api = EnvoyApiClientHelper.getClient(context)
                        // Once the server has started, UploadServerStartCallback passes
                        // envoyImageInfo on to startUpgradePush.
                        val call = api?.startFileUploadServer()
                        call?.enqueue(
                            UploadServerStartCallback(
                                this@EnvoyUpgrade,
                                context,
                                bodyContent,
                                envoyImageInfo
                            )
                        )
                    } else {
                        setError(
                            context.getString(R.string.unknown_error_envoy),
                            Exception("XAPI, Unable to init upgrade: $bodyContent"),
                            ErrorShow.DIALOG, ErrorType.ENVOY
                        )
                        setLoading(null)
                    }
                }
            })
    }

    fun startUpgradePush(
        envoyImageInfo: List<EnvoyImgInfoEntry>?,
        context: Context
    ) {
        Timber.i("startUpgradePush...")

        // Queues six fixed files, plus three more when signature files exist. Each image entry
        // then adds two package files, plus a signature file when available. For example, two
        // images with signatures give 9 + 2 × 3 = 15 files.
        if (!envoyImageInfo.isNullOrEmpty()) {
            enqueueFile(context, EnvoyHelper.Files.EMU_UPGRADE_EEC.fileName)
            enqueueFile(context, EnvoyHelper.Files.EMU_UPGRADE_SUM_EEC.fileName)
            enqueueFile(context, EnvoyHelper.Files.UPGRADE_FILES_EEC.fileName)
            enqueueFile(context, EnvoyHelper.Files.UPGRADE_FILES_EEC_SUM.fileName)
            enqueueFile(context, EnvoyHelper.Files.PKG_VERSIONS_EEC.fileName)
            enqueueFile(context, EnvoyHelper.Files.PKG_VERSIONS_SUM_EEC.fileName)
            if (FirmwareDownloadUtil.isSignatureFileAvailable(context, firmwareVersion.path)) {
                enqueueFile(context, EnvoyHelper.SignatureFiles.UPGRADE_FILES_EEC_SIG.fileName)
                enqueueFile(context, EnvoyHelper.SignatureFiles.PKG_VERSIONS_SUM_SIG.fileName)
                enqueueFile(context, EnvoyHelper.SignatureFiles.EMU_UPGRADE_EEC_SIG.fileName)
            }
            for (imgFileInfo in envoyImageInfo) {
                Timber.i("== adding ${imgFileInfo.name}")
                // For an entry named abc.tgz, this queues abc.tgz.eepkg, abc.sum.eepkg and, with
                // signatures, abc.mf.sig.eepkg.
                enqueueFileForPackage(context, "${imgFileInfo.name}.eepkg")
                enqueueFileForPackage(
                    context,
                    "${imgFileInfo.name.replace(".tgz", ".sum")}.eepkg"
                )
                if (FirmwareDownloadUtil.isSignatureFileAvailable(context, firmwareVersion.path)) {
                    enqueueFileForPackage(
                        context,
                        imgFileInfo.name.replace(".tgz", ".mf.sig.eepkg")
                    )
                }
            }
        }
        // A count of zero means the image list was null or empty, because the other path queues at
        // least six files.
        if (fileCount > 0) {
            Timber.i("Expected file size $fileCount received files ${fileUploads.size}")
            // Uploads start only if every queued file existed; the TreeMap copy sets the upload
            // order by name.
            if (fileCount == fileUploads.size) {
                isFileUploadInProgress = true
                val fileUploadsSorted =
                    TreeMap(
                        fileUploads
                    )
                for (entry in fileUploadsSorted.entries) {
                    Timber.i("files to upload : ${entry.key}")
                }
                Timber.i("Start uploading firmware..")
                uploadNextFile(context, fileUploadsSorted)
            } else {
                setError(
                    context.getString(R.string.firmware_image_files_not_found_please_download),
                    Exception("Upload file count and no of files are not matching"),
                    ErrorShow.DIALOG, ErrorType.ENVOY
                )
                setLoading(null)
            }
        } else {
            Timber.i("Envoy part number might not present in app_version.json file..")
            setError(
                context.getString(R.string.envoy_part_number_not_recognised),
                Exception("No file to upload: From DB ${envoyImageInfo?.size ?: 0} files received"),
                ErrorShow.DIALOG, ErrorType.ENVOY
            )
            setLoading(null)
        }
    }

    /**
     * Stores the error and notifies the listener along with the current title; always returns
     * true.
     */
    fun setError(
        message: String,
        exception: Exception,
        errorShow: ErrorShow,
        errorType: ErrorType
    ): Boolean {
        error = Error(
            message,
            exception,
            errorShow,
            errorType
        )
        statusListener.onStatusUpdate(currentTask, error)
        return true
    }

    /**
     * Calling this with no argument clears the title; the stored error is sent along with it.
     */
    fun setLoading(loadingTitle: String? = null) {
        currentTask = loadingTitle
        statusListener.onStatusUpdate(currentTask, error)
    }

    fun getError(): Error? {
        return error
    }

    fun getCurrentTask(): String? {
        return currentTask
    }

    fun isUpdateRequested(): Boolean {
        return isUpdateRequested
    }

    fun isFileUploadInProgress(): Boolean {
        return isFileUploadInProgress
    }
}
