/*
 * Builds a provisioning status list by chaining flows. Each extension combines an upstream list
 * with one more source and appends that source's entries after the existing ones, so call order
 * sets list order.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway.common.extensions

import android.content.Context
import com.dalvaza.installer.model.data.envoy.ProvisionStatus
import com.dalvaza.installer.view.systems.provision.integratedgateway.usecase.ProvisionUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

fun <I, S> Flow<List<ProvisionStatus>>.combineStateOf(
    context: Context,
    useCase: ProvisionUseCase<I, S>
): Flow<List<ProvisionStatus>> {
    // combine emits only after both flows have emitted once, then again on either change, so the
    // list is rebuilt from the latest values rather than accumulating.
    return combine(useCase.state) { statusList, state ->
        statusList + useCase.mapStateToProvisionListState(context, state)
    }
}

fun Flow<List<ProvisionStatus>>.combineStateOfProvisionStatus(
    flow: Flow<ProvisionStatus>
): Flow<List<ProvisionStatus>> {
    // Example: upstream [a, b] with newest status c emits [a, b, c]; a later c2 replaces c, giving
    // [a, b, c2].
    return combine(flow) { statusList, newStatus ->
        statusList + listOf(newStatus)
    }
}
