/*
 * After the preceding call completes, sets provisionState to PROVISION_VERIFYING so observers see
 * progress, then starts the check with repo.verifyProvision.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.envoy.ProvisionState
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.ResponseBody

class VerifyProvisionDataCallback(
    val repo: EnvoyProvisionRepo,
    val context: Context
) : CallCompleteListener<Any?> {
    override fun onComplete(b: Boolean?, o: Any?) {
        (o as ResponseBody?)

        repo.provisionState.value = ProvisionState.PROVISION_VERIFYING

        repo.verifyProvision(context)
    }
}
