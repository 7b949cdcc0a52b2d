/*
 * Passes grid-profile download events from a flow to the settings view model while the lifecycle
 * owner is at least the given state. If asked, it first drops repeats by the supplied equality
 * predicate. Success, error and status events each call their own model update, and any other
 * event is ignored.
 */
package com.dalvaza.installer.view.settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dalvaza.installer.utils.EqualityPredicate
import com.dalvaza.installer.utils.GridProfilesDownloadListener
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun SettingsFragment.collectGridProfilesDownloadListener(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<*>,
    needDistinct: Boolean,
    equality: EqualityPredicate<Any?>,
    model: SettingsViewModel
) {
    lifecycleOwner.repeatOnLifecycle(state) {

        val source = if (needDistinct) {
            flow.distinctUntilChanged { old, new ->
                equality.areEquivalent(old, new)
            }
        } else {
            flow
        }

        source.collect { value ->
            val it = value as GridProfilesDownloadListener
            when (it) {
                is GridProfilesDownloadListener.OnSuccess -> model.updateGridProfilesOnSuccess(it.successFromDownloadManager)
                is GridProfilesDownloadListener.OnError -> model.updateGridProfilesOnError(it.response)
                is GridProfilesDownloadListener.OnStatus -> model.updateGridProfilesOnStatus(it.status)
                else -> {}
            }
        }
    }
}
