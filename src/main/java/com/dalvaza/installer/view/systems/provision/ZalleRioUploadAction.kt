/*
 * Runs after a grid profile key check. If the check passed, it enqueues an upload of the
 * referenced multipart file through the Envoy client, and ZalleRioUploadCallback reports the
 * result to the repo and the listener.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.jvm.internal.Ref
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import timber.log.Timber

class ZalleRioUploadAction(
    private val context: Context,
    private val file: Ref.ObjectRef<MultipartBody.Part>,
    private val repo: EnvoyProvisionRepo,
    private val connectedEnvoyGpId: String,
    private val callCompleteListener: CallCompleteListener<ResponseBody>
) {
    suspend operator fun invoke(status: Boolean) {
        Timber.i("ZalleRioProdKeyValidateTask response status : $status")
        // On a false status nothing is sent, and the listener is not called here.
        if (status) {
            // file.element is read only now, so the part last stored in the shared Ref is
            // uploaded; a null client skips the upload.
            EnvoyApiClientHelper.getClient(context)
                ?.uploadAgfProfile(file.element)?.enqueue(
                    ZalleRioUploadCallback(
                        repo,
                        context,
                        connectedEnvoyGpId,
                        callCompleteListener
                    )
                )
        }
    }
}
