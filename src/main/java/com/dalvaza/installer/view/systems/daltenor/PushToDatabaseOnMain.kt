/*
 * Calls setLoading, then publishes true as the response only when the store was not offline.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.AddDeviceSerialsRepo

internal suspend fun pushToDatabaseOnMain(
    repo: AddDeviceSerialsRepo,
    isOffline: Boolean
) {
    repo.setLoading()
    repo.responseData.value = !isOffline
}
