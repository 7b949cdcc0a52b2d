/*
 * Runs the step after PEL handling and chooses how provisioning continues. For a provision request
 * that is not the initial one, it sets NON_ENSEMBLE_PROVISIONING and checks scan status, with
 * StartProvisioningCallback as the follow-up. Otherwise it clears the repository's
 * provisionRequest flag, sets PROVISION_VERIFYING and starts verifyProvision.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.envoy.ProvisionState
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.ResponseBody

class ProvisionEnvoyVerifyListener(
    private val pelListener: ProvisionEnvoyPelListener
) : CallCompleteListener<Any?> {

    override fun onComplete(success: Boolean?, result: Any?) {
        val body = result as ResponseBody?

        val outerListener = pelListener.stepListener.outerListener

        if (outerListener.isProvisionRequest && !outerListener.isInitialProvision) {
            // Unlike postValue, setting value on LiveData must happen on the main thread.
            outerListener.repo.provisionState.value =
                ProvisionState.NON_ENSEMBLE_PROVISIONING

            val repo = outerListener.repo
            val context = outerListener.context

            EnvoyApiClientHelper.getClient(context)?.getScanStatus()
                ?.enqueue(
                    GetScanStatusCallback(
                        repo,
                        context,
                        StartProvisioningCallback(repo, context)
                    )
                )
        } else {
            val repo = outerListener.repo
            // The flag is cleared before verification starts.
            repo.provisionRequest = false
            repo.provisionState.value =
                ProvisionState.PROVISION_VERIFYING

            repo.verifyProvision(outerListener.context)
        }
    }
}
