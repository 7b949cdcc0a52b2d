/*
 * Sends each UiText value from the flow to a UiTextCollector for the fragment, and can first drop
 * repeated values.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.utils.EqualityPredicate
import com.dalvaza.installer.utils.UiText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun collectResponses(
    flow: Flow<UiText>,
    isDistinctUntilChanged: Boolean,
    equality: EqualityPredicate<Any?>,
    fragment: AddDeviceSerialNumbersFragment
) {
    var flowToCollect = flow
    if (isDistinctUntilChanged) {
        // The comparison built from the predicate decides whether a value matches the last one
        // passed on; the first value always passes.
        flowToCollect = flow.distinctUntilChanged(AreEquivalentReference(equality))
    }
    flowToCollect.collect(UiTextCollector(fragment))
}
