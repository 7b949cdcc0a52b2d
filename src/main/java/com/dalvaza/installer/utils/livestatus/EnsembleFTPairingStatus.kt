/*
 * Immutable holder of readiness flags and of ready versus total counts for solrovo and encharge
 * devices, with separate counts for L1 encharges.
 */
package com.dalvaza.installer.utils.livestatus

class EnsembleFTPairingStatus(
    val isSolrovoReady: Boolean,
    val areAllEnchargeReady: Boolean,
    val totalEncharge: Int,
    val totalSolrovo: Int,
    val numberofEnchargeReady: Int,
    val solrovoGridPropagationStatus: Boolean,
    val numberofL1EnchargesReady: Int,
    val totalL1Encharges: Int,
)
