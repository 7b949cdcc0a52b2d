/*
 * Suspending extension that returns the repo's ensemble inventory list, or null.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.model.data.envoy.EnsembleInventory

internal suspend fun EnvoySummaryRepo.ensembleInventoryData(): List<EnsembleInventory>? =
    fetchEnsembleInventory()
