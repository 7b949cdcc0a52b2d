/*
 * Gives updateSiteDetails a suspend entry point on the repository, with no added logic.
 */
package com.dalvaza.installer.repository

internal suspend fun SystemStatusRepo.updateSiteFromSystemData() {
    updateSiteDetails()
}
