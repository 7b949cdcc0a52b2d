/*
 * Holds one nullable flag per provisioning step; each starts null, so an unset step stays distinct
 * from true or false.
 */
package com.dalvaza.installer.model.data.envoy

data class ProvisionResult(
    var tariff: Boolean? = null,
    var profile: Boolean? = null,
    var acb: Boolean? = null,
    var pcu: Boolean? = null,
    var nsr: Boolean? = null,
    var ensembleProvision: Boolean? = null,
    var ensembleCommission: Boolean? = null
)
