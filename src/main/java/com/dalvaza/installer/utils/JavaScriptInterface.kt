/*
 * Saves a file that a WebView page holds only as a blob URL. getBase64StringFromBlobUrl records
 * the MIME type in shared companion state and returns a script that fetches the blob, reads it as
 * a data URL and passes it back to getBase64FromBlobData. That callback strips the data-URL prefix
 * and decodes the Base64 bytes. It writes them to the public Downloads folder, through MediaStore
 * on Android 10 and later or directly on older releases. It posts a notification when the file
 * exists. The script must be generated before the callback runs, because the callback reads the
 * recorded MIME type.
 */
package com.dalvaza.installer.utils

import android.app.DownloadManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dalvaza.installer.R
import java.io.File
import java.io.FileOutputStream
import java.util.Date

class JavaScriptInterface(private val context: Context?) {
    /**
     * Exposed to page scripts; the generated script calls it through a JavaScript object named
     * Android, so the interface must be registered under that name.
     */
    @JavascriptInterface
    fun getBase64FromBlobData(base64Data: String) {
        convertBase64StringToPdfAndStoreIt(base64Data)
    }

    private fun convertBase64StringToPdfAndStoreIt(base64PDf: String) {
        // The name is a timestamp plus the extension for the recorded MIME type, so
        // application/pdf gives a name ending in _.pdf.
        val fileName = "Itk_file_${DateUtils.DateFormat
            .get("dd MMM yyyy, hh:mm a").format(Date())}_.${
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)}"
        val dataPrefix = "data:$mimeType;base64,"
        // Removes the exact prefix the FileReader data URL carries, for example
        // data:application/pdf;base64, before decoding.
        val pdfAsBytes: ByteArray = Base64.decode(base64PDf.replace(dataPrefix, ""), Base64.DEFAULT)
        val file: File
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = context?.contentResolver
            val valueType = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                // Keeps the entry hidden from other apps until the bytes are written; it is set
                // back to 0 after the write below.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val valueUri = resolver?.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, valueType)
            valueUri?.let { uri ->
                resolver?.openOutputStream(uri)?.use {
                    it.write(pdfAsBytes)
                    it.flush()
                }
                valueType.clear()
                valueType.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver?.update(uri, valueType, null, null)
            }
            // Without a context the path is empty, so the file does not exist and no notification
            // is posted.
            val filePath = context?.let { FileUtils.getFilePathFromUri(it, valueUri, null, null) }
                ?: ""
            file = File(filePath)
        } else {
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            file = File(path, File.separator + fileName)
            val fos = FileOutputStream(file, false)
            fos.write(pdfAsBytes)
            fos.flush()
            fos.close()
        }
        val notificationManagerCompat: NotificationManagerCompat
        val notificationBuilder: NotificationCompat.Builder
        val context = context
        if (file.exists()) {
            val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            val pIntent = PendingIntent.getActivity(
                context,
                1,
                intent,
                flag
            )
            context?.let {
                val channelId = "download_file_channel"
                val channelName = context.getString(R.string.download_complete)
                NotificationUtils.createNotificationChannel(context, R.string.download_complete, channelId)
                notificationManagerCompat = NotificationManagerCompat.from(context)
                notificationBuilder = NotificationCompat.Builder(context, channelId).apply {
                    setAutoCancel(true)
                }
                val notification = NotificationUtils.updateNotificationBuilder(notificationBuilder, channelName)
                    .setContentIntent(pIntent)
                    .build()
                // Uses a fixed id, so a later download replaces this notification instead of
                // adding another one.
                notificationManagerCompat.notify(221, notification)
            }
        }
    }

    companion object{
        var mimeType: String? = null
        /**
         * Also overwrites the shared mimeType that the next callback reads; a non-blob URL yields
         * a script that only logs to the console.
         */
        fun getBase64StringFromBlobUrl(blobUrl: String, mime: String): String {
            mimeType = mime
            return if (blobUrl.startsWith("blob")) {
                "javascript: var xhr = new XMLHttpRequest();xhr.open('GET', '$blobUrl', true);" +
                        "xhr.setRequestHeader('Content-type','$mimeType');xhr.responseType = 'blob';" +
                        "xhr.onload = function(e) {    if (this.status == 200) {        var blob = this.response;        " +
                        "var reader = new FileReader();        reader.readAsDataURL(blob);        reader.onloadend = function() {           " +
                        " base64data = reader.result;            Android.getBase64FromBlobData(base64data);        }    }};xhr.send();"
            } else "javascript: console.log('It is not a Blob URL');"
        }
    }
}
