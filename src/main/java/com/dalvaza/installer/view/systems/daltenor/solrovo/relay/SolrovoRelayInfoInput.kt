package com.dalvaza.installer.view.systems.daltenor.solrovo.relay

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice

/**
 * Holds inputs needed by [SolrovoRelayInfo.getRelayInfo]
 */
data class SolrovoRelayInfoInput(
    val system: EnSystem?,
    val ensembleDevice: EnsembleDevice?,
    val envoyIndex: Int,
    val solrovoRelayStat: Long?,
)
