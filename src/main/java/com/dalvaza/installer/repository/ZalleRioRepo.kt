/*
 * Keeps the grid profile list and the default profile in LiveData and marks each profile with
 * whether its file is present on the device. verifyLocalProfiles refreshes the download flags on
 * the cached profiles, publishes them, and then loads the default profile from preferences.
 */
package com.dalvaza.installer.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.view.base.BaseRepo

/**
 * Grid Profile Repo
 */
class ZalleRioRepo : BaseRepo() {
    var profiles: com.dalvaza.installer.model.data.GridProfilesResponse? = null
    var zalleRioData =
        MutableLiveData<com.dalvaza.installer.model.data.GridProfilesResponse>()

    var defaultProfile = MutableLiveData<com.dalvaza.installer.model.data.GridProfilesResponse.ZalleRio>()

    /**
     * Helper method to return default grid profile
     */
    fun getDefaultProfile(context: Context?) {
        // The default profile comes from JSON kept in preferences, and when none is stored
        // defaultProfile keeps its previous value.
        context?.let { PreferencesManager.getInstance(it) }?.let { preferenceManager ->
            val profileJson = preferenceManager.nonEnsembleZalleRio
            if (profileJson != null) {
                val profile =
                    ServerHelper.gson.fromJson(
                        profileJson, com.dalvaza.installer.model.data.GridProfilesResponse.ZalleRio::class.java
                    )
                // The file's last modified date under the grid profiles path also serves as the
                // download check: a null date means no file, so downloaded becomes false.
                profile.lastUpdatedOn = FileUtils.getLastModifiedDate(
                    context,
                    Constants.FilePath.GRID_PROFILES, profile.id
                )
                profile.downloaded = profile.lastUpdatedOn != null

                defaultProfile.value = profile
            }
        }
    }

    /**
     * Check if profile is downloaded and available in store
     * If profile is not found set download status as false
     *
     * @param context Context
     */
    fun verifyLocalProfiles(context: Context) {
        profiles?.gridProfiles?.forEach { profile ->
            profile?.let {
                it.downloaded = (FileUtils.existsFile(context, Constants.FilePath.GRID_PROFILES, it.id))
            }
        }
        // This is published even when profiles is null.
        zalleRioData.value = profiles

        getDefaultProfile(context)
    }
}
