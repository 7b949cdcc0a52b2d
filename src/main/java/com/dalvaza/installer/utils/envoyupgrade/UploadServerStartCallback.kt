/*
 * Handles the reply to the request that starts the file upload server. On success it hands the
 * image list chosen in initUpgrade to startUpgradePush. On failure it reports an error and clears
 * the loading title.
 */
package com.dalvaza.installer.utils.envoyupgrade

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.UploadServerStartApiResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnvoyImgInfoEntry
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

class UploadServerStartCallback(
    private val upgrade: EnvoyUpgrade,
    private val context: Context,
    private val body: String?,
    private val envoyImageInfo: List<EnvoyImgInfoEntry>?
) :
    ApiCallback<UploadServerStartApiResponse>() {

    override fun onError(code: Int, resp: Any?, headers: Headers?) {
        Timber.i("Auxup - startFileUploadServer error $code")
        // The exception carries the init-upgrade body text passed in at construction, not the
        // failed reply.
        upgrade.setError(
            context.getString(R.string.firmware_update_auxup_server_api_failure),
            Exception("Auxup - Unable to start upload server: $body"),
            ErrorShow.DIALOG, ErrorType.ENVOY
        )
        upgrade.setLoading(null)
    }

    override fun onSuccess(responseObj: UploadServerStartApiResponse?, headers: Headers) {
        Timber.i("Auxup - startFileUploadServer success")
        // The response object is not read; only the fact that the call succeeded matters here.
        upgrade.startUpgradePush(envoyImageInfo, context)
    }
}
