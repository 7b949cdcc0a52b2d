/*
 * Factory object that creates a new SiteDataManager on every call.
 */
package com.dalvaza.installer.utils.service

object SiteDataManagerCompanionInstance2 : () -> SiteDataManager {
    override fun invoke(): SiteDataManager {
        return SiteDataManager()
    }
}
