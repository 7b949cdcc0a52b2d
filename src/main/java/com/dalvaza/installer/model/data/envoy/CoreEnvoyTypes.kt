package com.dalvaza.installer.model.data.envoy

/*
 * These gateway types live in core.data.envoy; the files that import them from this package use
 * the same classes.
 */
typealias Version = com.dalvaza.installer.core.data.envoy.Version
typealias ProductionStatusResponse = com.dalvaza.installer.core.data.envoy.ProductionStatusResponse
typealias DER = com.dalvaza.installer.core.data.envoy.DER
typealias EnvoyUpgradeResponse = com.dalvaza.installer.core.data.envoy.EnvoyUpgradeResponse
typealias FileEnvoyResponse = com.dalvaza.installer.core.data.envoy.FileEnvoyResponse
typealias STATUS = com.dalvaza.installer.core.data.envoy.STATUS
typealias EnvoyScanResponse = com.dalvaza.installer.core.data.envoy.EnvoyScanResponse
