/*
 * Routes nullable comms-kit update states into a CommsKitUpdateStateCollector. When asked, it
 * first drops consecutive states that the supplied predicate treats as equivalent.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.utils.EqualityPredicate
import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateState
import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun Flow<CommsKitUpdateState?>.collectFlowWithPredicate(
    shouldApplyDistinct: Boolean,
    equalityPredicate: EqualityPredicate<CommsKitUpdateState?>,
    helper: PreProvisionValidationFlowHelper,
    commsKitUpdateUseCase: CommsKitUpdateUseCase,
    scope: CoroutineScope
) {
    val source = if (shouldApplyDistinct) {
        // Consecutive equivalent states are dropped before collection
        this.distinctUntilChanged(equalityPredicate::areEquivalent)
    } else {
        this
    }
    // Collection suspends the caller until the flow ends or its coroutine is cancelled, and each
    // surviving state reaches the collector in order.
    source.collect(CommsKitUpdateStateCollector(helper, commsKitUpdateUseCase, scope))
}
