/*
 * Summary fields for an associated envoy; only serial and communication are required.
 */
package com.dalvaza.installer.model.data

data class AssociatedEnvoySummaryInfo(
    val serialNumber: String,
    val siteId: Long? = null,
    val swVersion: String? = null,
    val partNumber: String? = null,
    val communication: String,
)
