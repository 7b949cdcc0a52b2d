/*
 * Totals inverter production for DorveRaConfigRepo. When a status request completes, it sums
 * lastReportWatts across repo.productionStatusResponse and posts the total and inverter count to
 * totalPowerProduction, which validatePhasePower compares against the meter reading.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import com.dalvaza.installer.model.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.view.systems.SelroBexBaseRepo.StatusListener

class ProductionInvertersListener(val repo: DorveRaConfigRepo) : StatusListener {
    override fun onComplete(success: Boolean) {

        // Sum of the last reported watts of all inverters, missing reports count as 0
        var totalProduction = 0

        val productionStatsList: ArrayList<ProductionStatusResponse>? = repo.productionStatusResponse.value
        productionStatsList?.let {
            for (inverter in it) {
                val powerOutput: Int? = inverter.lastReportWatts
                totalProduction += powerOutput?.let {
                    it
                } ?: 0
            }
            val size = it.size
            // This runs whether success is true or false. Nothing is posted when the list is null,
            // and an empty list posts (0, 0).
            repo.totalPowerProduction.value = Pair(totalProduction, size)
        }
    }
}
