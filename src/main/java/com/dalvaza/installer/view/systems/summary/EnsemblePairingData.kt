/*
 * Suspending extension that returns getEnsemblePairingStatus's pair: a nullable string map and a
 * nullable provision status.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus

internal suspend fun EnvoySummaryRepo.ensemblePairingData(): Pair<Map<String, String>?, EnsembleDevicesProvisionStatus?> =
    getEnsemblePairingStatus()
