/*
 * Handles the end of a profile and tariff upgrade call by writing its outcome into the provision's
 * zalleRioStatus and then asking the repository to refresh its status list. Success sets updated
 * with the updated message, while failure clears the message, records API_FAILED with the
 * upload-failed text and clears updated.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.ResponseBody

class UpgradeCompleteListener<T>(private val upgrade: ProfileAndTariffUpgrade<T>) : CallCompleteListener<Any?> {
    override fun onComplete(b: Boolean, o: Any?) {
        o as ResponseBody?
        if (b) {
            // A successful upgrade marks the status updated, with the updated message.
            upgrade.repo.envoyProvision?.zalleRioStatus?.let { grid ->
                grid.message = upgrade.context.getString(com.dalvaza.installer.R.string.updated)
                grid.updated = true
            }
            upgrade.repo.updateProvisionStatusList(upgrade.context)
        } else {
            // If envoyProvision or zalleRioStatus is null, nothing is written, but the list is
            // still refreshed.
            upgrade.repo.envoyProvision?.zalleRioStatus?.let { grid ->
                grid.message = null
                grid.errorCode = ProvisionError.API_FAILED
                grid.errorMessage = upgrade.context.getString(com.dalvaza.installer.R.string.upload_failed)
                grid.updated = false
            }
            upgrade.repo.updateProvisionStatusList(upgrade.context)
        }
    }
}
