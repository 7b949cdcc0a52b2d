/*
 * Returns a lambda that fetches the default-settings get use case from the Hilt entry point bound
 * to the application context.
 */
package com.dalvaza.installer.view.sitelisting

import android.content.Context

import com.dalvaza.installer.defaultSettings.AppDefaultSettingsGetUseCase
import com.dalvaza.installer.di.RepoModule

import dagger.hilt.EntryPoints

internal fun appDefaultSettingsUseCaseProvider(context: Context): () -> AppDefaultSettingsGetUseCase {
    // Each call of the lambda repeats the lookup.
    return {
        EntryPoints.get(
            context.applicationContext,
            RepoModule.AppDefaultSettingsUseCaseEntryPoint::class.java
        ).appDefaultSettingsUseCase
    }
}
