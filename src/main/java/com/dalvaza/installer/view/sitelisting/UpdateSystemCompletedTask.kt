/*
 * Turns loading off and sets the API status flag before running the callback.
 */
package com.dalvaza.installer.view.sitelisting

internal fun updateSystemCompletedTask(
    repo: SystemsRepo,
    systemUpdateCompleted: () -> Unit
) {
    repo.isLoading.value = false
    repo.createSystemApiStatus.value = true
    systemUpdateCompleted()
}
