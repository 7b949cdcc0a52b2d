/*
 * Gathers the app's log files and a metadata text into one zip under filesDir/zip, and offers
 * small logging helpers. getZippedLogFile drives the work. It builds the metadata bytes and
 * empties the zip directory. Then it picks a file name and has writeLogToZipFile copy every
 * regular file from the log directories through addFileToZip, with meta_data.txt appended last.
 * getZippedLogFileUri wraps that zip in a FileProvider URI for sharing. The remaining helpers
 * build directory paths under filesDir, inspect the call stack for site-level callers, walk
 * network interfaces and record the current Wi-Fi SSID.
 */
package com.dalvaza.installer.utils.logging

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.utils.ConfigUtil
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.EnvoyHelper
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Date
import java.util.Enumeration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import timber.log.Timber

class LogUtils {
    companion object {

        /**
         * Opens the zip at zipFile, truncating any existing file through FileOutputStream, copies
         * the files of three log directories into it and adds the metadata entry last. An
         * IOException raised in here is logged and not rethrown, so the caller still returns the
         * path even if writing stopped partway.
         */
        @Throws(IOException::class)
        private fun writeLogToZipFile(ctx: Context, metaData: ByteArray, zipFile: File) {

            try {
                Timber.i("Starts")
                val dataOutputStream = ZipOutputStream(
                    BufferedOutputStream(
                        FileOutputStream(zipFile)
                    )
                )

                // getLogDirectory creates each directory if absent, so exists() below is normally
                // true. /logs holds device and access as subdirectories, and those appear again in
                // its listing. addFileToZip skips directories, so their files are zipped only
                // once, from the first two passes.
                val fileArray: ArrayList<File> =
                    arrayListOf(
                        File(getLogDirectory(ctx, "/logs/device")),
                        File(getLogDirectory(ctx, "/logs/access")),
                        File(getLogDirectory(ctx, "/logs"))
                    )
                // Directories are visited in list order; any that is missing or empty is skipped.
                for (logDir in fileArray) {
                    // listFiles() gives null for a non-directory or on an I/O error, and the !!
                    // turns that into a NullPointerException, which the IOException catch does not
                    // handle.
                    if (logDir.exists() && logDir.listFiles()!!.isNotEmpty()) {
                        // One 1 KiB copy buffer is shared by every file of this directory.
                        val data = ByteArray(1024)
                        logDir.listFiles()!!
                            .forEach { file ->
                                addFileToZip(dataOutputStream, file, data)
                            }
                    } else {
                        continue
                    }
                }
                addMetaDataToZip(dataOutputStream, metaData)
                // close() writes the zip's central directory, and the archive cannot be read
                // without it.
                dataOutputStream.flush()
                dataOutputStream.close()

                Timber.i("Done")
            } catch (e: IOException) {
                Timber.i(e, "Error in writing log file to zip")
            }
        }

        /**
         * Streams one regular file into its own entry, named by the bare file name with no
         * directory prefix, copying through the caller's buffer until read returns -1. If two
         * files from different directories share a name, putNextEntry throws a ZipException, an
         * IOException. That exception is caught and logged, so only that file is left out and the
         * rest continue.
         */
        @Throws(IOException::class)
        private fun addFileToZip(
            dataOutputStream: ZipOutputStream,
            file: File,
            data: ByteArray
        ) {
            // Subdirectories, such as device and access inside /logs, are not descended into.
            if (file.isDirectory) {
                return
            }
            val inPutStream = FileInputStream(file)
            val origin = BufferedInputStream(inPutStream)
            try {
                val entry = ZipEntry(file.name)
                dataOutputStream.putNextEntry(entry)
                var count: Int
                // Example: a 2500-byte file is copied as 1024, 1024 and 452 bytes, then read
                // returns -1 and the loop ends.
                while (origin.read(data).also { count = it } > 0) {
                    dataOutputStream.write(data, 0, count)
                }
                dataOutputStream.closeEntry()
            } catch (e: IOException) {
                Timber.e("Exception while adding " + file.name)
                Timber.e(e.localizedMessage)
            } finally {
                // Both streams are closed even when copying fails; closing origin already closes
                // inPutStream, and closing it again has no further effect.
                origin.close()
                inPutStream.close()
            }
        }

        /**
         * Writes the prepared bytes as one entry; failures are logged, not thrown, so the zip is
         * still closed by the caller.
         */
        private fun addMetaDataToZip(dataOutputStream: ZipOutputStream, metaData: ByteArray) {
            try {
                val entry = ZipEntry("meta_data.txt")
                dataOutputStream.putNextEntry(entry)
                dataOutputStream.write(metaData)
                dataOutputStream.closeEntry()
            } catch (e: IOException) {
                Timber.e("Exception while adding metadata")
                Timber.e(e.localizedMessage)
            }
        }

        /**
         * The builder receives ConfigUtil's app metadata plus a newline; getZippedLogFile then
         * encodes it as UTF-8.
         */
        private fun attachMetaDataInfo(metaDataInfo: StringBuilder, ctx: Context) {
            metaDataInfo.append(ConfigUtil.getAppMetaDataInfo(ctx))
            metaDataInfo.append("\n")
        }

        /**
         * Clears every direct entry of filesDir/zip before a new zip is written, so only the
         * latest report stays there. It returns true in every branch, whether or not a delete
         * succeeds.
         */
        private fun deleteLogsAttachedToEmail(ctx: Context): Boolean {
            Timber.i("Zip deletion starts")
            val fileDirectory = "${ctx.filesDir}/zip"
            val emailDirectory = File(fileDirectory)
            if (emailDirectory.exists() && emailDirectory.isDirectory) {
                val files = emailDirectory.listFiles()
                if (files != null) {
                    if (files.isNotEmpty()) {
                        files.forEach { file ->
                            file.delete()
                        }
                    } else {
                        Timber.i("No files to delete")
                    }
                }
            } else {
                Timber.i("Email directory not exists or not a directory")
            }
            Timber.i("Zip deletion Done")
            return true
        }

        /**
         * This is the same filesDir/zip path that deleteLogsAttachedToEmail clears, created on
         * demand.
         */
        private fun getLogZipDirectory(ctx: Context): String {
            val logDir = "${ctx.filesDir}/zip"
            recursivelyCreateDirs(logDir)
            return logDir
        }

        /**
         * mkdirs also creates missing parents; its result is not checked, so a failure only shows
         * when the directory is used.
         */
        private fun recursivelyCreateDirs(dirPath: String) {
            val directory = File(dirPath)
            if (!directory.exists()) {
                directory.mkdirs()
            }
        }

        /**
         * Email reports use one fixed name, so each new one replaces the last. Otherwise the name
         * is date, ANDROID_ID and model joined by hyphens with all whitespace removed. For
         * example, id abc and model "AB 12" give yyyy-MM-dd-abc-AB12.zip.
         */
        @Throws(IOException::class)
        fun getZipFileName(
            context: Context,
            isSendingThroughEmail: Boolean
        ): String {
            var logFileName: String
            if (isSendingThroughEmail) {
                logFileName = "ITK_Report.zip"
            } else {
                val androidId = Settings.Secure.getString(
                    context.applicationContext.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                val deviceMake = Build.MODEL

                logFileName =
                    "${
                        DateUtils.formatDateToString(
                            Date(),
                            DateUtils.DateFormat.get("yyyy-MM-dd")
                        )
                    }-$androidId-$deviceMake"
                logFileName = logFileName.filter { !it.isWhitespace() }
                logFileName += ".zip"
            }
            return logFileName
        }

        /**
         * Builds the zip and returns its File, or null when an IOException reaches this level; the
         * default false selects the dated file name.
         */
        fun getZippedLogFile(
            context: Context,
            isSendingThroughEmail: Boolean = false
        ): File? {
            return try {
                val metaDataInfo = StringBuilder()
                attachMetaDataInfo(metaDataInfo, context)

                val messageData = metaDataInfo.toString().toByteArray(charset("UTF-8"))

                // deleteLogsAttachedToEmail returns true in all paths, so this branch is the one
                // taken.
                if (deleteLogsAttachedToEmail(context)) {
                    val logZipFileName = getZipFileName(context, isSendingThroughEmail)
                    val logZipDirectory = getLogZipDirectory(context)
                    val logZipAbsolutePath = File(logZipDirectory, logZipFileName)
                    writeLogToZipFile(context, messageData, logZipAbsolutePath)
                    logZipAbsolutePath
                } else null
            } catch (e: IOException) {
                Timber.e(e.localizedMessage)
                null
            }
        }

        /**
         * Always requests the fixed email name, then turns the file into a content URI.
         * getUriForFile needs this authority and the filesDir/zip location to match the app's
         * FileProvider setup. Otherwise it throws IllegalArgumentException, which this catch does
         * not cover.
         */
        fun getZippedLogFileUri(context: Context): Uri? {
            return try {
                val zipLogFile = getZippedLogFile(context, true) ?: return null
                FileProvider.getUriForFile(
                    context, "com.dalvaza.installer", zipLogFile
                )
            } catch (e: IOException) {
                Timber.i(e, "Error in generating log file")
                null
            }
        }


        /**
         * Walks the current thread's whole stack and returns true as soon as any frame's class
         * lies in a site-level package, else false.
         */
        fun isSiteLevelLog(): Boolean {
            val stackTraceElements = Thread.currentThread().stackTrace
            for (st in stackTraceElements) {
                if (checkIfStackTraceIsSiteLevel(st))
                    return true
            }
            return false
        }

        // Site level logs come from the systems views or the HEMS packages
        private fun checkIfStackTraceIsSiteLevel(st: StackTraceElement) =
            (st.className.startsWith("com.dalvaza.installer.view.systems.")) ||
                    ((st.className.startsWith("com.dalvaza.installer.hems.")))

        /**
         * Visits interfaces and their addresses in enumeration order and stops at the first
         * address that is IPv4 and not loopback. SocketException and NullPointerException are
         * caught and logged.
         */
        fun logIpAddress() {
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val internetInterface: NetworkInterface = interfaces.nextElement()
                    val addresses: Enumeration<InetAddress> = internetInterface.inetAddresses

                    while (addresses.hasMoreElements()) {
                        val internetAddress: InetAddress = addresses.nextElement()
                        if (!internetAddress.isLoopbackAddress
                            && internetAddress is Inet4Address
                        ) {
                            return
                        }
                    }
                }
            } catch (e: SocketException) {
                Timber.e("Exception : ${e.localizedMessage}")
            } catch (e: NullPointerException) {
                Timber.e(e.localizedMessage)
            }
        }

        /**
         * Gives the same ANDROID_ID-model pair used in the dated zip name, with whitespace
         * removed, e.g. abc-AB12. A null id appears as the text null.
         */
        @Throws(IOException::class)
        fun getDeviceId(context: Context): String {
            return "${
                android.provider.Settings.Secure.getString(
                    context.applicationContext.contentResolver,
                    android.provider.Settings.Secure.ANDROID_ID
                )
            }-${Build.MODEL}".filter { !it.isWhitespace() }
        }

        /**
         * path is appended directly to filesDir, so it must start with a slash: "/logs" gives
         * <filesDir>/logs. The directory is created as a side effect.
         */
        fun getLogDirectory(context: Context, path: String): String {
            val dirPath = "${context.filesDir}$path"
            recursivelyCreateDirs(dirPath)
            return dirPath
        }

        /**
         * Reads the current SSID and lets ActivationLogUtils check AP-mode connectivity. It then
         * stores the SSID on the application object when that is an ITKApplication, and logs it
         * only when it is non-null.
         */
        fun logNetworkDetails(
            context: Context
        ) {
            val currentSSIDInfo = EnvoyHelper.getSsid(context)
            DevPreferencesManager.getInstance(context)?.overrideIp
            ActivationLogUtils.checkAndLogAPModeDisconnectivity(context)

            (context.applicationContext as? ITKApplication)?.wifiSsid = currentSSIDInfo
            currentSSIDInfo?.let {
                Timber.i("Device connected to SSID: $it")
            }
        }

    }
}
