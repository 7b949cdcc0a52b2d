/*
 * When the preceding call completes, asks the repo for provisioning data. It hands itself to
 * ProvisionDevicesCallback, which reads the repo, context, Ensemble flag and final listener from
 * it.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.ResponseBody

class ProvisionVerificationCallback(
    val repo: EnvoyProvisionRepo,
    val context: Context,
    val withEnsemble: Boolean,
    val callCompleteListener: CallCompleteListener<Any?>?,
) : CallCompleteListener<Any?> {

    override fun onComplete(b: Boolean?, o: Any?) {
        (o as ResponseBody?)
        repo.getProvisioning(context, ProvisionDevicesCallback(this))
    }
}
