/*
 * Suspending use case that asks the repository to fetch the default settings and returns nothing.
 */
package com.dalvaza.installer.defaultSettings

class AppDefaultSettingsApiFetchUseCase(
    private val appDefaultSettingsRepo: AppDefaultSettingsRepo
) {

    suspend fun fetchAndUpdateData() {
        appDefaultSettingsRepo.fetchDefaultSettings()
    }
}
