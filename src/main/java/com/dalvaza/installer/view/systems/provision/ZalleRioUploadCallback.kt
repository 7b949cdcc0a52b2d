package com.dalvaza.installer.view.systems.provision

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import java.net.HttpURLConnection
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Class to handle Api call back for Grid profile upload to Envoy
 */
class ZalleRioUploadCallback(
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
    private val connectedEnvoyGpId: String,
    private val callCompleteListener: CallCompleteListener<ResponseBody>,
) : ApiCallback<ResponseBody>() {

    /**
     * Response on Grid profile upload to Envoy
     * Called when HTTP response code is not success case
     *
     * @param errorCode HTTP Error code
     * @param errorData Error response data
     * @param headers   Headers
     */
    override fun onError(errorCode: Int, errorData: Any?, headers: Headers?) {
        // Marks the grid profile status as failed before the list refresh below, so the refreshed
        // list shows the failure.
        repo.envoyProvision?.zalleRioStatus?.apply {
            message = null
            this.errorCode = ProvisionError.API_FAILED
            errorMessage = context.getString(R.string.upload_failed)
            isUpdated = false
        }
        // This must run after the status fields are set; otherwise the UI would show stale values.
        repo.updateProvisionStatusList(context)
        repo.setError(
            context.getString(R.string.unable_to_upload_grid_profile),
            Exception(errorData.toString()),
            ErrorShow.TOAST,
            ErrorType.ENVOY
        )
        Timber.i("#uploadZalleRio ZalleRioUploadError401> Received $errorCode error while uploadAgfProfile")
        // On 401 the cached local grid profile file is deleted, so the next attempt does not reuse
        // it, and observers get the status through zalleRioUploadError401.
        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Timber.i("#uploadZalleRio ZalleRioUploadError401> Deleting error prone grid profile file named $connectedEnvoyGpId")
            FileUtils.deleteFile(
                context,
                Constants.FilePath.GRID_PROFILES,
                connectedEnvoyGpId
            )
            // postValue is used because this callback may run off the main thread.
            repo.zalleRioUploadError401.postValue(repo.envoyProvision?.zalleRioStatus)
        }
        // Every error path ends with false, whether or not the error was 401.
        callCompleteListener.onComplete(false, null)
    }

    /**
     * Response on Grid profile upload to Envoy
     * Called when HTTP response code is success case
     *
     * @param data    Response data
     * @param headers Headers
     */
    override fun onSuccess(data: ResponseBody?, headers: Headers) {
        Timber.i("#uploadZalleRio Successfully uploaded grid profile to envoy")
        callCompleteListener.onComplete(true, data)
    }
}
