/*
 * Handles a finished DownloadManager download. It looks the download up by the ID carried in the
 * broadcast and logs its status. On success it moves the saved file through FileUtils, using the
 * folder from the local path and the file name from the source URI. Whatever the outcome,
 * including a failed query or an exception, it then sends a FILE_DOWNLOAD_COMPLETE broadcast, so
 * listeners must check for the file themselves.
 */
package com.dalvaza.installer.firmwaredownload

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import com.dalvaza.installer.utils.FileUtils
import java.io.File
import timber.log.Timber

/**
 * Catch the download complete broadcast and move the downloaded file to the respective folder
 */
class DownloadBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        var cursor: Cursor? = null
        // A missing extra defaults to 0, and the query is then run with that ID.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val service = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        try {
            // A SQLiteException is swallowed and cursor stays null. The status handling is
            // skipped, but the completion broadcast is still sent.
            cursor = service.query(query)
        } catch (ignored: SQLiteException) {
        }
        // The completion intent carries only its action name, with no extras describing the
        // result.
        val completeIntent = Intent("FILE_DOWNLOAD_COMPLETE")
        if (cursor != null){
            try {
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    // The status value is matched against the PAUSED_* reason codes as well
                    when(cursor.getInt(columnIndex)){
                        DownloadManager.STATUS_FAILED -> {
                            Timber.i("Downloading status : STATUS_FAILED")
                        }
                        DownloadManager.PAUSED_UNKNOWN -> {
                            Timber.i("Downloading status : PAUSED_UNKNOWN")
                        }
                        DownloadManager.PAUSED_QUEUED_FOR_WIFI -> {
                            Timber.i("Downloading status : PAUSED_QUEUED_FOR_WIFI")
                        }
                        DownloadManager.PAUSED_WAITING_FOR_NETWORK -> {
                            Timber.i("Downloading status : PAUSED_WAITING_FOR_NETWORK")
                        }
                        DownloadManager.PAUSED_WAITING_TO_RETRY -> {
                            Timber.i("Downloading status : PAUSED_UNKNOWN")
                        }
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            val uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))
                            val desUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                            // COLUMN_LOCAL_URI can be null, and in that case nothing is moved.
                            if (desUri != null) {
                                val destination =
                                    File(Uri.parse(desUri).path).absolutePath
                                val destinationFolder = FileUtils.getDirectory(destination)
                                val destinationFolderName = FileUtils.getFolderName(destination)
                                // The file name comes from the remote URI, while the folder and
                                // folder name come from the local destination path.
                                val downloadedFileName = FileUtils.getFileName(uri)
                                FileUtils.moveFile(
                                    context, destinationFolder,
                                    destinationFolderName, downloadedFileName
                                )
                            }
                        }
                        else -> {
                            Timber.i("Downloading status else condition : ${cursor.getInt(columnIndex)}")
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.i("Exception  On DownloadBroadcastReceiver -> %s", e.message)
            } finally {
                // The finally block closes the cursor on both the normal path and the exception
                // path.
                cursor.close()
            }
        }
        context.sendBroadcast(completeIntent)
    }
}
