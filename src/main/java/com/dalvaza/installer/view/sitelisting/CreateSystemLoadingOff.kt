/*
 * Clears the repo's loading flag by setting it to false.
 */
package com.dalvaza.installer.view.sitelisting

internal fun createSystemLoadingOff(repo: SystemsRepo) {
    repo.isLoading.value = false
}
