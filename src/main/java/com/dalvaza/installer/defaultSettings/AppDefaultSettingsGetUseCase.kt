/*
 * Suspending lookup of default settings by name and type, passed through the repository.
 */
package com.dalvaza.installer.defaultSettings

import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsData

class AppDefaultSettingsGetUseCase(
    private val appDefaultSettingsRepo: AppDefaultSettingsRepo
) {

    suspend fun getAppDefaultSettings(
        settingsName: String,settingType : String
    ): List<AppDefaultSettingsData> {
        // orEmpty turns a null repository result into an empty list, so callers never receive
        // null.
        return appDefaultSettingsRepo.getAppDefaultSettings(settingsName,settingType).orEmpty()
    }

}
