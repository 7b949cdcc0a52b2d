/*
 * Suspending step that writes the fragment's enSystem and its integrator gateways in one database
 * update, passing the shared offline flag and GatewayUpdateDone as completion.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers

import kotlin.jvm.internal.Ref

class GatewayUpdateTask(private val fragment: ChangeZalleRioFragment, private val isOffline: Ref.BooleanRef) {
    suspend operator fun invoke() {
        // Both enSystem and its integratorGateways must be non-null, or this throws.
        SystemHelpers.createDatabaseUtil().updateIntegratorGatewayAndSystem(
            context = fragment.nnContext,
            systemList = listOf(fragment.enSystem!!),
            gatewayList = fragment.enSystem?.integratorGateways!!,
            isOffline = isOffline.element,
            completion = GatewayUpdateDone(fragment)
        )
    }
}
