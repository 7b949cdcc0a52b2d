/*
 * Common base for provisioning use cases: each one exposes a flow holding a list of per-item
 * states and maps such a list to status rows.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway.usecase

import android.content.Context
import com.dalvaza.installer.model.data.envoy.ProvisionStatus
import kotlinx.coroutines.flow.StateFlow

sealed class ProvisionUseCase<I, S> {
	abstract fun mapStateToProvisionListState(
		context: Context,
		stateList: List<S>,
	): List<ProvisionStatus>

	abstract val state: StateFlow<List<S>>
}
