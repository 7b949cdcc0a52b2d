/*
 * Uploads a grid-profile file in response to each prod-key validation status. Each status emission
 * goes to a ZalleRioUploadAction built from the caller's context, file holder, repository, Envoy
 * id and listener.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.view.systems.zallerio.ZalleRioProdKeyValidateTask
import kotlinx.coroutines.flow.collectLatest
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import kotlin.jvm.internal.Ref

internal suspend fun uploadZalleRio(
    context: Context,
    file: Ref.ObjectRef<MultipartBody.Part>,
    repo: EnvoyProvisionRepo,
    connectedEnvoyGpId: String,
    callCompleteListener: CallCompleteListener<ResponseBody>,
) {
    // collectLatest cancels an action still running when a newer status arrives, and this function
    // suspends for as long as the collection lasts.
    ZalleRioProdKeyValidateTask.workStatus.collectLatest(
        ZalleRioUploadAction(
            context = context,
            file = file,
            repo = repo,
            connectedEnvoyGpId = connectedEnvoyGpId,
            callCompleteListener = callCompleteListener
        )::invoke
    )
}
