/*
 * Works out which Envoy firmware package and checksum files an upgrade still needs, then passes
 * them to FileDownloadTask. Part numbers in the server response are filtered against the app
 * config's supported list. Each matching image is stamped with its device part number and build
 * time, then recorded through the image DAO. It is queued when its files are missing from filePath
 * or no matching record existed. A null response or a download error clears the
 * downloading-software preference; an empty queue or a finished download ends in
 * onDownloadSuccess.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import android.os.AsyncTask
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AppConfig
import com.dalvaza.installer.model.data.envoy.EnvoyUpgradeFilesResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.utils.FileDownloadTask
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.OnResultListener
import java.util.regex.Pattern
import timber.log.Timber

private fun EnvoyFirmwareManager.downloadUpgradeFiles(
    context: Context,
    packageFilesInfo: EnvoyUpgradeFilesResponse?,
    upgradeUrl: String,
    filePath: String,
    buildTime: Long
) {
    val config = AppConfig.createInstance(context)
    val supportedPNs = config.supportedPartNumbers
    // Only the first alternative is anchored, so find() turns "800-00123-r01" into "800-00123" but
    // also pulls "880-123" out of "X-880-123". The extracted prefix, not the full part number, is
    // what supportedPNs is checked against.
    val pattern = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+")
    Timber.i("## $upgradeUrl $filePath $buildTime $packageFilesInfo")
    if (packageFilesInfo == null) {
        Timber.i("Firmware package info is not valid ")
        val pref = PreferencesManager.getInstance(context)
        pref?.setDownloadingEnvoySoftware(false)
        return
    }
    // Holds the image names already queued, so an image listed under several supported devices is
    // requested once.
    val downloadedPackageList = arrayListOf<String>()
    val filesToDownload = arrayListOf<FileDownloadTask.DownloadItem>()
    packageFilesInfo.deviceInfo!!.forEach { deviceInfo ->
        val matcher = pattern.matcher(deviceInfo.partNumber)
        var partNumString: String? = null
        if (matcher.find()) {
            partNumString = matcher.group(0)
        }
        if (partNumString != null && supportedPNs.contains(partNumString)) {
            deviceInfo.imgInfo.forEach { imgInfo ->
                imgInfo.devicePartNumber = deviceInfo.partNumber
                imgInfo.buildTime = buildTime
                val fileName = imgInfo.name + ".eepkg"
                // Only a ".tgz" inside the image name is replaced: name "a.tgz" gives
                // "a.tgz.eepkg" and "a.sum.eepkg".
                val sumFileName = fileName.replace(".tgz", ".sum")
                val isFileExists = FileUtils.existsFile(context, filePath, fileName)
                val isSumFileExists = FileUtils.existsFile(context, filePath, sumFileName)
                val dao = DatabaseHelper.getInstance(context)?.envoyImageDao()
                // This lookup runs on the calling thread before the insert below is queued, so it
                // shows whether a matching record was stored earlier.
                val isFileThere = dao?.getEnvoyImgInfo(
                    imgInfo.name,
                    imgInfo.devicePartNumber,
                    imgInfo.md5Digest,
                    imgInfo.buildTime
                )
                val isFileAvailable = isFileThere != null
                imgInfo.compoundPrimaryKey()
                AsyncTask.execute {
                    dao?.insert(imgInfo)
                }
                // A missing record alone requests both files again, because the record check is
                // part of each branch below.
                if (!downloadedPackageList.contains(imgInfo.name) && (isFileExists.not() || isSumFileExists.not() || isFileAvailable.not())) {
                    Timber.i("## ${imgInfo.name} $upgradeUrl")
                    if (isFileExists.not() || isFileAvailable.not()) {
                        val fileDownloadUrl = "${upgradeUrl}packages/$fileName"
                        filesToDownload.add(FileDownloadTask.DownloadItem(fileName, fileDownloadUrl))
                    }
                    if (isSumFileExists.not() || isFileAvailable.not()) {
                        val sumFileDownloadUrl = "${upgradeUrl}packages/$sumFileName"
                        filesToDownload.add(FileDownloadTask.DownloadItem(sumFileName, sumFileDownloadUrl))
                    }
                    downloadedPackageList.add(imgInfo.name)
                }
            }
        }
    }
    if (filesToDownload.isEmpty()) {
        onDownloadSuccess(context, filePath)
    } else {
        FileDownloadTask(context, false, R.string.envoy_software, filePath, filesToDownload, object: OnResultListener {
            override fun onStatus(status: Int) {

            }

            override fun onError(errorResponse: ErrorResponse?) {
                val pref = PreferencesManager.getInstance(context)
                pref?.setDownloadingEnvoySoftware(false)
            }

            override fun onSuccess() {
                onDownloadSuccess(context, filePath)
            }
        })
    }
}
