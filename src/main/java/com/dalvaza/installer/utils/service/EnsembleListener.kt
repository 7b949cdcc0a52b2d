/*
 * Starts a chain of firmware downloads. This listener holds the versions, URLs and file lists of
 * each package, and on completion hands off to Ensemble61Listener, which then hands off to
 * Ensemble70Listener. Both later listeners read their data back from this object through outer, so
 * it is the shared state of the whole chain.
 */
package com.dalvaza.installer.utils.service

import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.model.data.envoy.EnvoyUpgradeFilesResponse
import com.dalvaza.installer.utils.CallCompleteListener

class EnsembleListener(
    val outer: UpgradeFirmwareCallback,
    val packageVersionsEnsemble: EnvoyPackageVersionsResponse?,
    val upgradeUrlEnsemble: String?,
    val packageVersionsEnsemble_6_1: EnvoyPackageVersionsResponse?,
    val upgradeUrlEnsemble_6_1: String?,
    val packageVersionsEnsemble_7_0: EnvoyPackageVersionsResponse?,
    val upgradeUrlEnsemble_7_0: String?,
    val upgradeUrlEnvoy: String?,
    val packageFilesDefault: EnvoyUpgradeFilesResponse?,
    val packageFilesEnsemble: EnvoyUpgradeFilesResponse?,
    val packageFilesEnsemble_6_1: EnvoyUpgradeFilesResponse?,
    val packageFilesEnsemble_7_0: EnvoyUpgradeFilesResponse?
) : CallCompleteListener<Any> {

    override fun onComplete(success: Boolean?, result: Any?) {
        // A null packageVersionsEnsemble skips the ensemble firmware download, but the chain goes
        // on to the later firmware and upgrade-file downloads.
        if (packageVersionsEnsemble == null) {
            Ensemble61Listener(this).onComplete(success, result)
        }
        // The build time is stored before the download so the later upgrade-file step can read it;
        // Ensemble61Listener gets whatever this download reports, not the incoming success and
        // result.
        packageVersionsEnsemble?.let { versions ->
            outer.manager.buildTimeEnsemble = versions.buildTimeGMT

            outer.manager.downloadEnvoyFirmware(
                outer.context, upgradeUrlEnsemble,
                "ensemble",
                Ensemble61Listener(this)
            )
        }
    }
}
