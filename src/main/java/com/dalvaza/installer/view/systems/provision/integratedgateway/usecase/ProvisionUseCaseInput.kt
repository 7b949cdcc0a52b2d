/*
 * Sealed holder for provisioning inputs; JustEnSystem carries only the system.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway.usecase

import com.dalvaza.installer.model.data.EnSystem

sealed class ProvisionUseCaseInput {
	data class JustEnSystem(val enSystem: EnSystem)
}
