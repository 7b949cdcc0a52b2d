/*
 * Groups use-case states as nested types; the sealed IntegratedGateway lets a when over its three
 * singletons be exhaustive without else.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway.models

interface ProvisionUseCaseState {

    sealed interface IntegratedGateway {

        object NotStarted : IntegratedGateway

        object RequestSuccess : IntegratedGateway

        object RequestFailed : IntegratedGateway
    }
}
