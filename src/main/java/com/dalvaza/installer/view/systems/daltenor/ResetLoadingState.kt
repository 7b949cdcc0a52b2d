/*
 * Refreshes the repo's loading state unless forced API calls are still running.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

internal fun resetLoadingState(repo: DeviceAndArrayRepo) {
    if (!repo.isForceRequestApiCallsInProgress) {
        repo.setLoading()
    }
}
