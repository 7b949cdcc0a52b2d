/*
 * Collects the UiText flow only while the owner's lifecycle is at least the given state;
 * repeatOnLifecycle cancels collection when it drops below that state and starts a fresh collect
 * when it returns.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dalvaza.installer.utils.EqualityPredicate
import com.dalvaza.installer.utils.UiText
import kotlinx.coroutines.flow.Flow

internal suspend fun collectFlowOnLifecycle(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<UiText>,
    isDistinctUntilChanged: Boolean,
    equality: EqualityPredicate<Any?>,
    fragment: AddDeviceSerialNumbersFragment
) {
    owner.repeatOnLifecycle(state) {
        collectResponses(flow, isDistinctUntilChanged, equality, fragment)
    }
}
