/*
 * Starts ensemble status reporting by refreshing the repository's provision status list.
 */
package com.dalvaza.installer.repository

import android.content.Context

fun EnvoyProvisionRepo.initiateProvisionEnsembleStatus(
    context: Context,
) {
    updateProvisionStatusList(context)
}
