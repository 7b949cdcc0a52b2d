/*
 * Downloads a batch of files into one directory as background work, skipping any that are already
 * present and pass their check. doWork runs on the IO dispatcher and tries to become a foreground
 * job. It then reads a Java-serialized list of (remote path, asset) pairs from a temp file and
 * passes it to startDownload. startDownload calls downloadFile on each pair and collects failures
 * in retryFiles, then calls itself again on those failures, after waiting for the network, while
 * noOfRetries lasts. The work result depends only on whether retryFiles is empty after the last
 * pass, and FIRMWARE_FILES_UPDATED is broadcast at start, after each written file and after each
 * pass.
 */
package com.dalvaza.installer.utils.download

import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.dalvaza.installer.R
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.firmwaredownload.FirmwareVersions
import com.dalvaza.installer.model.data.EnlightenResourceUrl
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.modules.network.getOrNull
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.NotificationUtils
import java.io.File
import java.io.ObjectInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import timber.log.Timber

class FileDownloadWorker(
    private val context: Context,
    parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    /**
     * Holds pairs that failed in the current pass. Each pair's first item gives the local name and
     * the .eepkg test, and its second is sent as the asset to request. startDownload clears this
     * list before each retry pass, so after the last pass it holds only files that still failed.
     */
    private val retryFiles = mutableListOf<Pair<String, String>>()
    /**
     * A value of 2 allows at most three passes: the first one plus two retries.
     */
    private var noOfRetries = 2

    /**
     * Returns true only if the file exists and is either a non-.eepkg file, accepted on existence
     * alone, or an .eepkg file in a known EnvoyFirmwareVersionInfo directory whose checksum
     * matches. An .eepkg file in any other directory returns false.
     */
    private fun checkFileExistsAndValidateCheckSum(
        destinationFile: File,
        fileName: String,
        dir: String,
        name: String,
        additionalTag: String
    ): Boolean {
        if (!destinationFile.exists())
            return false

        // If file already exists and checksum fails, return as false, to trigger re-download.
        if (fileName.endsWith(".eepkg")) {
            if (EnvoyFirmwareVersionInfo.values()
                    .map { it.directory }
                    .contains(dir).not()
            )
                return false

            // The version info comes from the folder name of the file's absolute path, not from
            // dir, and name selects the checksum entry.
            if (!FileUtils.validateChecksumFromUrl(
                    applicationContext,
                    destinationFile.absolutePath,
                    name,
                    EnvoyFirmwareVersionInfo.fromDirectory(
                        FileUtils.getFolderName(destinationFile.absolutePath)
                    )
                )
            ) {
                Timber.i("#FirmwareDownload: Work download existing file : $additionalTag, but checksum failed for : $fileName")
                return false
            } else
                Timber.i("#FirmwareDownload: Work download existing file : $additionalTag, checksum success : $fileName")
        } else {
            Timber.i("#FirmwareDownload: Work download existing file $additionalTag, checksum not validated as not firmware extension file : $fileName")
            return true
        }
        return true
    }

    /**
     * Builds an indeterminate progress notification (setProgress(100, 0, true)) with id 3 on
     * FIRMWARE_DOWNLOAD_CHANNEL, and creates the channel first.
     */
    private fun createForegroundInfo(): ForegroundInfo {
        NotificationUtils.createNotificationChannel(
            applicationContext,
            R.string.envoy_software,
            "FIRMWARE_DOWNLOAD_CHANNEL"
        )

        val builder = NotificationCompat.Builder(applicationContext, "FIRMWARE_DOWNLOAD_CHANNEL")
            .setProgress(100, 0, true)

        val notification = NotificationUtils.updateNotificationBuilder(
            builder,
            "${applicationContext.getString(R.string.downloading)} ${
                applicationContext.getString(R.string.envoy_software)
            }"
        ).build()
        // The three-argument ForegroundInfo, which declares the data-sync service type, is only
        // used from Q upward; older versions get the two-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                3,
                notification,
                FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(3, notification)
        }
    }

    /**
     * Removes the serialized download list from the temp folder, not a downloaded file.
     */
    private fun deleteFile(fileName: String) {
        FileUtils.getFile(applicationContext, "temp", fileName).delete()
    }

    override suspend fun doWork(): Result {
        withContext(Dispatchers.IO) {
            // If going to the foreground throws, the error is only logged and the download
            // continues without it.
            try {
                setForeground(createForegroundInfo())
            } catch (e: Exception) {
                Timber.i("#FirmwareDownload:  Work Starting - Exception: not able to set foreground")
            }

            // This key names the temp file that holds the serialized list, not a file to download;
            // a missing key becomes an empty string.
            val fileName = inputData.getString("files_to_download_info") ?: ""
            val eswName = inputData.getString("file_esw_name_key") ?: ""

            Timber.i("#FirmwareDownload: Work started fileName : $fileName")

            val filesToDownloadInfo = getFilesToDownloadInfo(fileName)

            val dir = inputData.getString("file_dir_key") ?: ""

            Timber.i("#FirmwareDownload: Work started $dir, count : ${filesToDownloadInfo.size}")
            applicationContext.sendBroadcast(Intent(FIRMWARE_FILES_UPDATED))

            startDownload(filesToDownloadInfo, dir, eswName)

            // The temp list is deleted only when it gave a non-empty list, so an empty or
            // unreadable list file is left in place.
            if (filesToDownloadInfo.isNotEmpty())
                deleteFile(fileName)

            Timber.i("#FirmwareDownload: Work finished $dir")
        }

        // Files that still failed after all retries fail the work, so its listeners hear of it.
        return if (retryFiles.isEmpty()) Result.success() else Result.failure()
    }

    /**
     * Returns true when the file was already present and valid, or was downloaded and then
     * validated. It returns false when offline, when there is no presigned URL, for a non-success
     * response or for a checksum mismatch. Exceptions from writing propagate, and startDownload
     * counts them as failures.
     */
    private suspend fun downloadFile(
        fileToDownloadInfo: Pair<String, String>,
        dir: String,
        eswName: String
    ): Boolean {
        val name = FileUtils.getFileName(fileToDownloadInfo.first)
        val file = FileUtils.getFile(applicationContext, dir, name)

        val fileExists =
            checkFileExistsAndValidateCheckSum(
                file,
                fileName = fileToDownloadInfo.first,
                dir,
                name,
                CHECKSUM_CHECK_PRE_VALIDATION_TAG
            )

        Timber.i("#FirmwareDownload: Work downloading $fileToDownloadInfo")

        if (fileExists) {
            Timber.i("#FirmwareDownload: Work downloaded already, existing file : $fileToDownloadInfo")
            return true
        }

        // If file does not exists, we try to download it.
        if (NetworkUtility.isDeviceOnLine(applicationContext).not()) {
            return false
        }

        /**
         * Get Authenticated ApiClient and request the presigned resource url for the file.
         * The master package may use an override url from the developer preferences.
         */

        val devPreferencesManager = if (dir == EnvoyFirmwareVersionInfo.MASTER_PACKAGE.directory) {
            // Only the master package directory reads the developer override URL; other
            // directories pass null.
            DevPreferencesManager.getInstance(context)
        } else {
            null
        }

        // Takes the presigned URL of the first returned resource. A failed result, an empty list
        // or a null URL makes downloadFile return false through the return inside let.
        val endPointUrl = OAuth2ApiClientKtxHelper.getInstance(applicationContext)
            .getFirmwareResourceUrl(
                appKey = eswName,
                endPointUrl = devPreferencesManager?.masterOverrideUrl,
                asset = listOf(fileToDownloadInfo.second)
            ).getOrNull<List<EnlightenResourceUrl>>()
            ?.getOrNull(0)?.presignedUrl.let {
                if (it == null) {
                    Timber.i("#FirmwareDownload: Work download, resource url is null")
                    return false
                } else
                    it
            }

        /**
         * Now, download the resource from the url received above and store it under the
         * name taken from the filesToDownloadInfo variable.
         */

        val response =
            ApiClientHelper.createInstanceForS3(applicationContext).getResourceFromUrl(endPointUrl)

        // Only a Success with a non-null body is streamed to disk; every other case falls to the
        // else branch.
        return if (response is ApiResult.Success && response.data.response != null)
            with(response.data.response) {
                with(byteStream()) {
                    use { input ->
                        val dirFile = FileUtils.getFile(applicationContext, dir, null)
                        // The target directory is created if missing before the output stream is
                        // opened.
                        if (!dirFile.exists()) {
                            dirFile.mkdirs()
                        }
                        // A partly written file is deleted on error. Otherwise a truncated
                        // non-.eepkg file would pass the next pass's existence-only check.
                        try {
                            file.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        } catch (e: Exception) {
                            file.delete()
                            throw e
                        }

                        // Listeners are told as soon as the file is written, before its checksum
                        // is checked.
                        applicationContext.sendBroadcast(Intent(FIRMWARE_FILES_UPDATED))

                        val checksumValid = checkFileExistsAndValidateCheckSum(
                            file,
                            fileName = fileToDownloadInfo.first,
                            dir,
                            name,
                            CHECKSUM_CHECK_POST_VALIDATION_TAG
                        )
                        val msg = if (checksumValid)
                            "#FirmwareDownload: Work downloaded $fileToDownloadInfo"
                        else {
                            // On mismatch the directory is passed to setCheckSum and the file
                            // stays on disk. The next pass's pre-check tests it again and
                            // downloads it again if it still fails.
                            FirmwareVersions.getInstance(context)?.setCheckSum(dir)
                            "#FirmwareDownload: Work downloaded, but checksum failed for $fileToDownloadInfo"
                        }
                        Timber.i(msg)

                        checksumValid
                    }
                }
            } else {
            if (response is ApiResult.Failure) {
                Timber.i("#FirmwareDownload: Work download failed $fileToDownloadInfo")
            }
            if (response is ApiResult.NoNetwork) {
                Timber.i("#FirmwareDownload: Work download failed no network $fileToDownloadInfo")
            }
            // Logged for every non-success case, so Failure and NoNetwork each produce two log
            // lines.
            Timber.i("#FirmwareDownload: Work download failed null $fileToDownloadInfo")
            false
        }
    }

    /**
     * Reads one serialized object from the temp file. A null object or any exception, such as a
     * missing file or a failed cast, yields an empty array.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getFilesToDownloadInfo(fileName: String) =
        try {
            FileUtils.getFile(applicationContext, "temp", fileName).inputStream()
                .use { fileIn ->
                    ObjectInputStream(fileIn).use { input ->
                        return@use input.readObject() as Array<Pair<String, String>>? ?: emptyArray()
                    }
                }
        } catch (e: Exception) {
            Timber.i("#FirmwareDownload: Work download failed temp file not available for $fileName")
            emptyArray()
        }

    private suspend fun startDownload(
        filesToDownloadInfo: Array<Pair<String, String>>,
        dir: String,
        eswName: String
    ) {
        Timber.i("#FirmwareDownload: Work download started $dir, count : ${filesToDownloadInfo.size}")

        // Each file is tried on its own, so one failure or exception marks only that pair and the
        // loop moves on.
        filesToDownloadInfo.forEach { fileToDownloadInfo ->
            try {
                if (downloadFile(fileToDownloadInfo, dir, eswName).not())
                    retryFiles.add(fileToDownloadInfo)
            } catch (e: Exception) {
                Timber.i("#FirmwareDownload: Work failed $dir url $fileToDownloadInfo - $e")
                retryFiles.add(fileToDownloadInfo)
            }
        }

        applicationContext.sendBroadcast(Intent(FIRMWARE_FILES_UPDATED))

        // Example: with five files where two fail, retryFiles holds two, noOfRetries goes from 2
        // to 1 and a second pass runs on those two. If one still fails, a third pass runs with
        // noOfRetries at 0. A file still failing then stays in retryFiles, and the recursion
        // stops.
        if (retryFiles.isNotEmpty() && noOfRetries > 0) {
            val retryFilesToDownload = retryFiles.toTypedArray()

            Timber.i("#FirmwareDownload: Work retrying download $dir, count : ${retryFilesToDownload.size}, noOfRetries : $noOfRetries")

            // The list is copied first and cleared before the recursive call, because that call
            // fills the same list.
            retryFiles.clear()
            noOfRetries--

            validateNetworkOrWait()
            startDownload(retryFilesToDownload, dir, eswName)
        }
    }

    /**
     * Polls every SECONDS_2 for up to 30 seconds and returns once the device is online or the time
     * runs out. In either case the retry pass then runs.
     */
    private suspend fun validateNetworkOrWait() {
        val currentTime = System.currentTimeMillis()
        while (NetworkUtility.isDeviceOnLine(context)
                .not() && System.currentTimeMillis() - currentTime < 30 * 1000
        ) {
            delay(Constants.TimeConstants.SECONDS_2)
        }
        Timber.i("#FirmwareDownload: Work validating network, either network valid or timer ran out : $currentTime")
    }
}

/**
 * Broadcast action sent to tell listeners that files in the download directory have changed.
 */
const val FIRMWARE_FILES_UPDATED = "FIRMWARE_FILES_UPDATED"

/**
 * These tags only mark in log lines whether a checksum check ran before or after a download.
 */
const val CHECKSUM_CHECK_PRE_VALIDATION_TAG = "preDownloadCheck"
const val CHECKSUM_CHECK_POST_VALIDATION_TAG = "postDownloadCheck"
