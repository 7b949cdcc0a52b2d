/*
 * Picks which relay-row layout a Solrovo uses from the ensemble device type and the system's
 * category or country.
 */
package com.dalvaza.installer.view.systems.daltenor.solrovo.relay

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.state.isR3Device

/**
 * [SolrovoRelayInfo] factory
 */
object SolrovoRelayInfoFactory {

    fun from(
        context: Context?,
        system: EnSystem?,
        ensembleDevice: EnsembleDevice?,
    ): SolrovoRelayInfo {
        // A null device or a false isR3Device both give false, so the default layout is used.
        val isR3Ensemble = ensembleDevice?.isR3Device(context = context) == true

        return when {
            // Checked before the NA test, so a ROW system wins if both would match.
            isR3Ensemble && system?.getSystemCategory(context) == SystemCategory.ROW -> RowSolrovoRelayInfo()
            isR3Ensemble && system?.isEnsemble3NaByCountry() == true -> NA3Dot0SolrovoRelayInfo()
            else -> DefaultSolrovoRelayInfo()
        }
    }
}
