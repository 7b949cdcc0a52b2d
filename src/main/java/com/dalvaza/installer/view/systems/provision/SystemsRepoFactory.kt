/*
 * Singleton factory that builds a new SystemsRepo on every call.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.view.sitelisting.SystemsRepo

internal object SystemsRepoFactory : () -> SystemsRepo {

    override fun invoke(): SystemsRepo = SystemsRepo()
}
