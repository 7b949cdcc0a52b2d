/*
 * Mutable nullable flags, one per provisioning step, each starting null until code sets it.
 */
package com.dalvaza.installer.core.data.envoy

data class ProvisionResult(
    var tariff: Boolean? = null,
    var profile: Boolean? = null,
    var acb: Boolean? = null,
    var pcu: Boolean? = null,
    var nsr: Boolean? = null,
    var ensembleProvision: Boolean? = null,
    var ensembleCommission: Boolean? = null,
)
