/*
 * Lists the available profiles and works out the name of the selected one from the selected id and
 * name.
 */
package com.dalvaza.installer.model.data

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import timber.log.Timber

class AgfProfilesResponse {
    val profiles = ArrayList<AgfProfileResponse>()

    @SerializedName("selected_profile_id")
    var selectedProfileId: String? = null
        private set

    @SerializedName("selected_profile")
    var selectedProfile: String? = null
        private set

    fun getSelectedProfileName(): String? {
        Timber.i("Envoy Selected Grid Id & Name -> $selectedProfileId")
        // This fixed id makes the method report no selection, even when a selected name is
        // present.
        if (selectedProfileId == "57227c50e4d7973ae602c4e6") {
            return null
        }
        // A name sent directly wins; otherwise the id is matched against each profile's uuid.
        if (selectedProfile != null) {
            return selectedProfile
        }

        // TextUtils.equals treats two nulls as equal, so a null selected id matches the first
        // profile whose id is also null.
        for (profile in profiles) {
            if (TextUtils.equals(profile.id, selectedProfileId)) {
                return profile.name
            }
        }
        return null
    }
}
