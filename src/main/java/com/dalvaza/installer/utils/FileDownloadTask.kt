package com.dalvaza.installer.utils

import android.content.Context
import androidx.annotation.StringRes
import com.dalvaza.installer.utils.download.DownloadType
import com.dalvaza.installer.utils.download.FileDownloadManagerImpl
import com.dalvaza.installer.utils.listeners.OnResultListener
import timber.log.Timber

/**
 * Downloads the files into the folder named, in the background; the listener hears when all of
 * them are done or one failed. Grid profiles and firmware are downloaded this way.
 */
class FileDownloadTask(
    context: Context,
    showNotification: Boolean,
    @StringRes title: Int,
    directory: String,
    items: ArrayList<DownloadItem>,
    onResultListener: OnResultListener?,
) {

    /** One file: the name it is saved under and where it is downloaded from. */
    data class DownloadItem(val name: String, val url: String)

    init {
        val type = if (directory == Constants.FilePath.GRID_PROFILES) DownloadType.FirmwareCommon else DownloadType.FirmwareUpgrade
        Timber.i("Downloading ${items.size} file(s) into $directory, notification: $showNotification")
        FileDownloadManagerImpl.startDownload(context, directory, items, context.getString(title), type, onResultListener)
    }
}
