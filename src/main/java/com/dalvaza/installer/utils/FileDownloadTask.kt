package com.dalvaza.installer.utils

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.listeners.OnResultListener
import timber.log.Timber

/**
 * Downloads the files into the folder named through the system DownloadManager, each request described
 * by the title (grid profiles and firmware are told apart by it). The DownloadBroadcastReceiver moves
 * each finished file into the folder under the last part of its URL (a grid profile's id, a firmware
 * file's name); the listener hears when all of them are done or one failed.
 */
class FileDownloadTask(
    context: Context,
    showNotification: Boolean,
    @StringRes title: Int,
    directory: String,
    items: ArrayList<DownloadItem>,
    onResultListener: OnResultListener?,
) {

    /** One file: the name it is shown under and where it is downloaded from. */
    data class DownloadItem(val name: String, val url: String)

    init {
        val appContext = context.applicationContext
        val description = appContext.getString(title)
        val downloadManager = appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val serverUrl = ServerHelper.getUrl(appContext)
        Timber.i("Downloading ${items.size} file(s) into $directory, notification: $showNotification")
        val ids = items.map { item ->
            val request = DownloadManager.Request(Uri.parse(item.url))
                .setTitle(item.name)
                .setDescription(description)
                .setNotificationVisibility(if (showNotification) DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED else DownloadManager.Request.VISIBILITY_HIDDEN)
                .setDestinationInExternalFilesDir(appContext, directory, FileUtils.getFileName(item.url))
            // The cloud's own files need the signed-in user's token; signed URLs carry their own.
            if (item.url.startsWith(serverUrl)) {
                request.addRequestHeader("Authorization", "Bearer " + PreferencesManager.getInstance(appContext)?.oAuth2Token)
            }
            downloadManager.enqueue(request)
        }.toLongArray()
        if (ids.isEmpty()) {
            onResultListener?.onSuccess()
        } else {
            ContextCompat.registerReceiver(appContext, object : BroadcastReceiver() {
                private var finished = false

                override fun onReceive(receiverContext: Context, intent: Intent) {
                    if (finished) return
                    val states = arrayListOf<Int>()
                    downloadManager.query(DownloadManager.Query().setFilterById(*ids))?.use { cursor ->
                        while (cursor.moveToNext()) {
                            states.add(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)))
                        }
                    }
                    if (states.any { it != DownloadManager.STATUS_SUCCESSFUL && it != DownloadManager.STATUS_FAILED }) return
                    finished = true
                    appContext.unregisterReceiver(this)
                    appContext.sendBroadcast(Intent("FILE_DOWNLOAD_COMPLETE").putExtra("FILE_DOWNLOAD_TASK_NAME", description).setPackage(appContext.packageName))
                    if (states.size == ids.size && states.all { it == DownloadManager.STATUS_SUCCESSFUL }) {
                        onResultListener?.onSuccess()
                    } else {
                        onResultListener?.onError(null)
                    }
                }
            }, IntentFilter("FILE_DOWNLOAD_COMPLETE"), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }
}
