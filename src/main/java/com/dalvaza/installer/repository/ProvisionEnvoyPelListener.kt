/*
 * Runs the PEL step in the envoy provisioning chain of listeners. It reaches the repository and
 * context through the step listener's outer listener. When PEL settings apply, it fetches them
 * from the envoy with a ProvisionEnvoyVerifyListener as the next step. Otherwise it calls that
 * verify listener directly with success.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.EnvoyProvision
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.ResponseBody

class ProvisionEnvoyPelListener(
    val stepListener: ProvisionEnvoyStepListener
) : CallCompleteListener<Any?> {

    override fun onComplete(
        success: Boolean?,
        result: Any?
    ) {
        val body = result as ResponseBody?

        val outerListener = stepListener.outerListener
        val repo = outerListener.repo
        val context = outerListener.context

        val verifyListener = ProvisionEnvoyVerifyListener(this)

        // PEL settings are fetched first when they apply; otherwise go straight to the next step
        if (repo.shouldConsiderPelSettingsForProvision(context)) {
            // Marks the PEL step as verifying before the request goes out.
            repo.envoyProvision?.pelSettingsStatus =
                EnvoyProvision.PELSettingsStatus(message = context.getString(R.string.verifying))

            // If getClient returns null, nothing is enqueued and the chain does not reach the
            // verify listener.
            EnvoyApiClientHelper.getClient(context)?.getPELSettings()?.enqueue(
                GetPelSettingsFromEnvoyCallback(
                    repo,
                    context,
                    verifyListener
                )
            )
        } else {
            verifyListener.onComplete(true, null)
        }
    }
}
