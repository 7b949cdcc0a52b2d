/*
 * Handles a DownloadManager completion broadcast by looking up the finished download by its id.
 * When the download succeeded and a file named after the source URL sits beside it, the file is
 * moved to the location FileUtils.getFile gives for the same folder and name. Firmware packages
 * are then checked against their expected checksum and size, and failing ones are deleted. It
 * always broadcasts FILE_DOWNLOAD_COMPLETE afterwards, adding FIRMWARE_FILE_CHECKSUM_FAILED only
 * when a package fails validation.
 */
package com.dalvaza.installer.utils

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.utils.FirmwarePackageUtil.FIRMWARE
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Arrays

class DownloadBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val query = DownloadManager.Query()
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L)
        query.setFilterById(downloadId)
        val downloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadResponse = downloadManager.query(query)
        // Created up front so that it is sent on every path, including a null cursor and a failed
        // download; only the checksum branch adds an extra to it.
        val fileDownloadCompleteIntent = Intent("FILE_DOWNLOAD_COMPLETE")

        if (downloadResponse != null) {
            // Only the first row is read, because the query filters by a single id.
            if (downloadResponse.moveToFirst()) {
                val status =
                    downloadResponse.getInt(downloadResponse.getColumnIndex(DownloadManager.COLUMN_STATUS))
                // Downloads with any other status skip all file handling and produce a plain
                // broadcast.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // COLUMN_URI is the remote address and is used only to derive the package file
                    // name; COLUMN_LOCAL_URI is where the file actually landed.
                    val firmwarePackageUrl =
                        downloadResponse.getString(downloadResponse.getColumnIndex(DownloadManager.COLUMN_URI))
                    val filePathString =
                        downloadResponse.getString(downloadResponse.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                    run {
                        filePathString?.let { filePathString ->
                            val fileUri = Uri.parse(filePathString)
                            val localFilePath = fileUri.path
                            val absoluteFilePath = File(localFilePath).absolutePath
                            // Dropping the last part gives the parent directory. For
                            // /sdcard/Download/envoy/pkg.eepkg the parts are "", sdcard, Download,
                            // envoy and pkg.eepkg, and joining all but the last gives
                            // /sdcard/Download/envoy, because the leading empty part restores the
                            // root slash.
                            val uriParts =
                                absoluteFilePath.split(File.separator.toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            val tempDestinationPath =
                                TextUtils.join(File.separator, Arrays.copyOfRange(uriParts, 0, uriParts.size - 1))
                            val fileFolderName = FileUtils.getFolderName(absoluteFilePath)
                            val fileName = FileUtils.getFileName(firmwarePackageUrl)
                            // Looks for a file next to the download that carries the URL's file
                            // name, which comes from a different source than the local name.
                            val copyFilePath =
                                "$tempDestinationPath" + File.separator + fileName
                            var firmwareCopyFile = File(copyFilePath)
                            if (firmwareCopyFile.exists()) {
                                // Creates the target folder before the output stream opens,
                                // because FileOutputStream does not create missing directories.
                                FileUtils.getFile(context, fileFolderName, null).mkdirs()
                                try {
                                    var inputFile =
                                        FileInputStream("$tempDestinationPath" + File.separator + fileName)
                                    var outputFile = FileOutputStream(
                                        FileUtils.getFile(context, fileFolderName, fileName)
                                    )
                                    // The whole file is read into memory and written in one call.
                                    // The source is deleted only after the write succeeds, and any
                                    // exception leaves it where it was.
                                    outputFile.write(inputFile.readBytes())
                                    inputFile.close()
                                    outputFile.flush()
                                    outputFile.close()
                                    firmwareCopyFile.delete()
                                } catch (exception: Exception) {
                                    /* no-op */
                                }
                            }
                            /* validating the checksum and size. If error, it will delete the file and
             * report the failure in the broadcast. */
                            var isFirmwareIntegrityChecksPassed = false
                            // A package is validated only when the URL's file name ends in .eepkg
                            // and its folder is one of the five listed; any other download never
                            // gets the failure extra.
                            if (FileUtils.getFileName(firmwarePackageUrl).endsWith(".eepkg")) {
                                val fileDestinationPath =
                                    FileUtils.getFolderName(absoluteFilePath)
                                // only files in a firmware folder are validated
                                if (fileDestinationPath == "envoy" ||
                                    fileDestinationPath == "ensemble" ||
                                    fileDestinationPath == "ensemble_6_1" ||
                                    fileDestinationPath == "ensemble_7_0" ||
                                    fileDestinationPath == "master_package"
                                ) {
                                    val applicationContext = context.applicationContext
                                    val fileDestinationFolder: FIRMWARE =
                                        if (fileDestinationPath == "ensemble") {
                                            FIRMWARE.ENSEMBLE
                                        } else if (fileDestinationPath == "ensemble_6_1") {
                                            FIRMWARE.ENSEMBLE_6_1
                                        } else if (fileDestinationPath == "ensemble_7_0") {
                                            FIRMWARE.ENSEMBLE_7_0
                                        } else if (fileDestinationPath == "master_package") {
                                            FIRMWARE.MASTER
                                        } else {
                                            FIRMWARE.ENVOY
                                        }
                                    try {
                                        val firmwareFileName =
                                            FileUtils.getFileName(firmwarePackageUrl)
                                        val firmwareFilePath = FileUtils.getFolderName(absoluteFilePath)
                                        // Uses the same folder and name arguments as the copy
                                        // target above, so validation checks the copied location,
                                        // not absoluteFilePath; if no copy happened, this file may
                                        // not exist.
                                        val firmwareFile =
                                            FileUtils.getFile(
                                                applicationContext,
                                                firmwareFilePath,
                                                firmwareFileName
                                            )
                                        if (firmwareFile.exists()) {
                                            // The expected values come from
                                            // EnvoyFirmwareVersionInfo.fromDirectory for the
                                            // folder name, so each package is checked against the
                                            // entry for the folder it landed in.
                                            isFirmwareIntegrityChecksPassed =
                                                FileUtils.validateMd5CheckSum(
                                                    applicationContext,
                                                    firmwareFileName,
                                                    firmwareFile,
                                                    EnvoyFirmwareVersionInfo.fromDirectory(fileDestinationPath)
                                                )
                                            if (!isFirmwareIntegrityChecksPassed) {
                                                Timber.i(
                                                    "checksum or file size is not matching for : $firmwareFileName"
                                                )
                                                /* deleting the file */
                                                firmwareFile.delete()
                                            }
                                        }
                                    } catch (exception: Exception) {
                                        Timber.i(
                                            "exception : $exception"
                                        )
                                    }
                                    // The flag starts false, so a missing file or a thrown
                                    // exception also counts as a failure; the extra carries the
                                    // original download path, not the location that was checked.
                                    if (!isFirmwareIntegrityChecksPassed) {
                                        fileDownloadCompleteIntent.putExtra(
                                            "FIRMWARE_FILE_CHECKSUM_FAILED",
                                            absoluteFilePath
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            downloadResponse.close()
        }
        // Listeners receive one FILE_DOWNLOAD_COMPLETE per event and learn of a rejected package
        // only from FIRMWARE_FILE_CHECKSUM_FAILED; a failed download itself is not marked.
        context.sendBroadcast(fileDownloadCompleteIntent)

    }

}
