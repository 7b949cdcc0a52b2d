/*
 * Handles the list of grid profiles read from the envoy and checks whether the system's profile is
 * already there. If an entry with the same id and an equal or later version exists, the code
 * records it in zalleRioStatus. It then either asks the repo to select the system profile through
 * setZalleRio, or, when that profile is already selected, marks the status updated, logs an event
 * and tells the listener. When no entry matches, a provision request uploads the profile through
 * uploadZalleRio. Any other request marks the status API_FAILED.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.text.TextUtils

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DalvazaEventManager

class UpdateEnvoyProfileCallback(
    val repo: EnvoyProvisionRepo,
    val systemProfile: GridProfilesResponse.ZalleRio,
    val context: Context,
    val callCompleteListener: CallCompleteListener<Any?>?,
    private val isProvisionRequest: Boolean
) :
    CallCompleteListener<Any?> {

    override fun onComplete(b: Boolean, o: Any?) {
        // The success flag b is never read, so the outcome is decided only by whether a response
        // object arrived and what profiles it lists.
        val agfProfilesResponse = o as AgfProfilesResponse?
        agfProfilesResponse?.profiles?.let {
            for (profileItem in it) {
                // A profile without a version is treated as older than the system profile
                if (TextUtils.equals(profileItem.id, systemProfile.id) && (profileItem.version?.compareTo(
                        systemProfile.version
                    ) ?: -1) >= 0
                ) {
                    // The matching entry's id and version are stored before the selection check,
                    // so the status holds them even while setZalleRio is still running.
                    repo.envoyProvision?.zalleRioStatus?.apply {
                        this.envoyProfileId = profileItem.id
                        this.envoyProfileVersion = profileItem.version
                    }
                    // A profile counts as selected if either the selected name or the selected id
                    // equals the system id; setZalleRio is called only when neither does.
                    if (agfProfilesResponse.getSelectedProfileName() != systemProfile.id &&
                        agfProfilesResponse.selectedProfileId != systemProfile.id ) {
                        repo.setZalleRio(context, systemProfile,
                            UpdateEnvoyProfileUploadListener(this, agfProfilesResponse)
                        )
                    } else {
                        repo.envoyProvision?.zalleRioStatus?.apply {
                            this.errorCode = null
                            this.envoyProfileId = systemProfile.id
                            this.envoyProfileVersion = systemProfile.version
                            this.message = context.getString(R.string.updated)
                            this.isUpdated = true
                        }
                        DalvazaEventManager.getInstance(context)?.logEvent(
                            "envoy_grid_profile_updated",
                            DalvazaEventParam(result = "up-to-date")
                        )
                        callCompleteListener?.onComplete(true, null)
                    }
                    // Returning here handles only the first matching entry and keeps the upload or
                    // failure branch below from running.
                    return
                }
            }
        }
        if (isProvisionRequest) {
            repo.uploadZalleRio(context, UpdateEnvoyProfileResultListener(this))
        } else {
            repo.envoyProvision?.zalleRioStatus?.apply {
                this.message = null
                this.errorCode = ProvisionError.API_FAILED
                // A null response sets the api_failed text, while a response with no matching
                // profile clears errorMessage and leaves only the error code.
                this.errorMessage = if (agfProfilesResponse == null) context.getString(R.string.api_failed) else null
                this.isUpdated = false
            }
            repo.updateProvisionStatusList(context)
            // The listener gets true even though the status is marked failed, so callers must read
            // zalleRioStatus for the outcome.
            callCompleteListener?.onComplete(true, null)
        }
    }
}
