/*
 * Sets the repo's create-system API status flag to true.
 */
package com.dalvaza.installer.view.sitelisting

internal fun createSystemApiStatusOn(repo: SystemsRepo) {
    repo.createSystemApiStatus.value = true
}
