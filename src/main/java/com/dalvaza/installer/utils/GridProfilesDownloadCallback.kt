package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.OnResultListener
import okhttp3.Headers
import timber.log.Timber

/** Hands the list of grid profiles from the cloud to [GridProfilesDownloader], which stores and downloads them. */
class GridProfilesDownloadCallback(
    private val listener: OnResultListener?,
    private val context: Context,
    private val downloadFiles: Boolean,
) : ApiCallback<GridProfilesResponse>() {

    override fun onSuccess(response: GridProfilesResponse?, headers: Headers) {
        GridProfilesDownloader.download(context, downloadFiles, true, listener, response)
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Grid profile list fetch failed: $code")
        listener?.onError(null)
    }
}

/** The same callback under the name the default-profile screen uses. */
typealias GridProfilesDownload = GridProfilesDownloadCallback

/** Downloads one grid profile in the background. */
class GridProfilesDownloadProfile(
    private val context: Context,
    private val profile: GridProfilesResponse.ZalleRio,
    private val listener: OnResultListener?,
) : Runnable {
    override fun run() {
        GridProfilesDownloader.downloadProfile(context, profile, listener)
    }
}
