/*
 * Four singleton states for a provisioning run; since the interface is sealed, a when must cover
 * each case or add else.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway.models

sealed interface ProvisioningState {
    object NotStarted : ProvisioningState

    object InProgress : ProvisioningState

    object Success : ProvisioningState

    object Failed : ProvisioningState
}
