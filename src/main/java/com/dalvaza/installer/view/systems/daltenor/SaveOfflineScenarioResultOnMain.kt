/*
 * Main-thread completion for the offline-scenario save that sets a network error, not a response.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.AddDeviceSerialsRepo

import android.content.Context
import com.dalvaza.installer.R

internal suspend fun saveOfflineScenarioResultOnMain(
    isOnline: Boolean,
    repo: AddDeviceSerialsRepo,
    context: Context?
) {
    if (isOnline) {
        repo.setLoading()
    }
    // A null context makes the error value null.
    repo.networkError.value = context?.getString(R.string.network_unavailable)
}
