/*
 * Refreshes the shared repo's provision status list without changing any status.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context

suspend fun refreshProvisionStatus(
    repo: EnvoyProvisionRepo,
    context: Context,
) {
    repo.updateProvisionStatusList(context)
}
