package com.dalvaza.installer.view.envoy

/**
 * The provisioning screen lives in view.systems.provision (the package the Hilt component and
 * MainActivity name); this name keeps the callers that import it from view.envoy.
 */
typealias EnvoyProvisionFragment = com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment
