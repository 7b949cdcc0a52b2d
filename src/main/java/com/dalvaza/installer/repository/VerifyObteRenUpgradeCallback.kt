/*
 * Runs after the envoy's dry contact configs have been read. If the repo finds them equal to the
 * system's configs, obteRenStatus takes the success flag of the read and the listener is told
 * true. Otherwise it logs an update event and loads the system configs. It starts sending them to
 * the envoy from index 0, or records NO_DRY_CONTACT_ON_SYSTEM when there are none.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponse
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import timber.log.Timber

class VerifyObteRenUpgradeCallback(
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Any?>?
) : CallCompleteListener<Any?> {
    override fun onComplete(b: Boolean, o: Any?) {
        val obteRenConfigResponse = o as ObteRenEnvoyGetResponse?
        if (repo.compareObteRenConfig(context, obteRenConfigResponse?.obteRenConfigs)) {
            repo.envoyProvision?.obteRenStatus?.apply {
                this.errorCode = null
                // When b is false the failed string is shown with every period removed, and
                // updated follows b.
                this.message = if (b) {
                    context.getString(R.string.updated)
                } else
                    context.getString(R.string.failed).replace(".", "")
                this.updated = b
            }
            repo.updateProvisionStatusList(context)
            // The listener receives true even when b was false, so the result is in obteRenStatus.
            callCompleteListener?.onComplete(true, null)
        } else {
            val listener = callCompleteListener
            val bundle = Bundle().apply {
                putString("envoyID", repo.currentEnvoySerialNumber.value)
            }
            repo.logEvent(context, "update_envoy_dry_contact", bundle)
            val obteRenConfigs = repo.getSystemObteRen(context)

            if (!obteRenConfigs.isNullOrEmpty()) {
                // lastItem is true only for a single config; with three configs it is false for
                // the first item sent.
                val lastItem = obteRenConfigs.size == 1
                // The send starts at index 0 and takes the whole list and the listener.
                repo.sendObteRenConfigItemToEnvoy(context, 0, obteRenConfigs, listener, lastItem)
            } else {
                Timber.i("Dry Contact config details sent to envoy")
                // With nothing to send, the error is recorded, the status list is refreshed and
                // the listener is called.
                repo.envoyProvision?.obteRenStatus?.apply {
                    this.errorCode = ProvisionError.NO_DRY_CONTACT_ON_SYSTEM
                    this.updated = false
                }
                repo.updateProvisionStatusList(context)
                listener?.onComplete(true, null)
            }
        }
    }

}
