/*
 * Refreshes the repository's provision status list to report ensemble provisioning status.
 */
package com.dalvaza.installer.repository

import android.content.Context

fun EnvoyProvisionRepo.provisionEnsembleStatus(context: Context) {
    updateProvisionStatusList(context)
}
