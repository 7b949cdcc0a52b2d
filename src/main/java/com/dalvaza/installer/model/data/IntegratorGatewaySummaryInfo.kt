package com.dalvaza.installer.model.data

/**
 * serialNumber and associatedEnvoysInfo are required, while selroBexStatus and the
 * optional fields stay mutable.
 */
data class IntegratorGatewaySummaryInfo(
    val serialNumber: String,
    val version: String? = null,
    val partNumber: String? = null,
    var selroBexStatus: Boolean,
    var lastReport: String? = null,
    var zalleRioName: String? = null,
    val associatedEnvoysInfo: List<AssociatedEnvoySummaryInfo>
)
