/*
 * Clears the repository's loading state and publishes the given device through deviceDeleted as
 * successfully deleted.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import com.dalvaza.installer.model.data.EnsembleDevice

internal suspend fun markEnsembleDeviceDeleted(
    repo: EnsembleRepo,
    device: EnsembleDevice
) {
    repo.setLoading()
    repo.deviceDeleted.value = EnsembleRepo.EnsembleDeviceStatus(device, true)
}
