/*
 * Third link of the firmware chain after Ensemble61Listener; it reaches the shared manager and
 * context through three outer hops and the package data through two. If ensemble_7_0 versions
 * exist, it records their build time and downloads that firmware, then fetches all upgrade files
 * from the completion callback whatever success it reports. Otherwise it fetches the upgrade files
 * at once.
 */
package com.dalvaza.installer.utils.service

import com.dalvaza.installer.utils.CallCompleteListener

class Ensemble70Listener( private val outer: Ensemble61Listener): CallCompleteListener<Any> {

    override fun onComplete(success: Boolean?, result: Any?) {


        // A null packageVersionsEnsemble_7_0 skips the ensemble_7_0 firmware download, but the
        // upgrade files of every package are still fetched.
        if (outer.outer.packageVersionsEnsemble_7_0 == null) {
            downloadAllUpgradeFiles()
        }
        outer.outer.packageVersionsEnsemble_7_0?.let {
            // Set before the download so that downloadAllUpgradeFiles, which runs afterwards,
            // passes this build time with the ensemble_7_0 files.
            outer.outer.outer.manager.buildTimeEnsemble_7_0 = it.buildTimeGMT
            outer.outer.outer.manager.downloadEnvoyFirmware(
                outer.outer.outer.context,
                outer.outer.upgradeUrlEnsemble_7_0,
                "ensemble_7_0",
                object : CallCompleteListener<Any> {
                    override fun onComplete(
                        success: Boolean?,
                        result: Any?
                    ) {
                        // Once every firmware is downloaded, fetch the upgrade files of each package
                        downloadAllUpgradeFiles()
                    }
                }
            )
        }
    }

    /**
     * Makes four downloadUpgradeFiles calls in fixed order: envoy, ensemble, ensemble_6_1,
     * ensemble_7_0. Each pairs a URL, a label, a build time from the manager and a file list from
     * EnsembleListener; a skipped package's build time is whatever the manager already held.
     */
    private fun downloadAllUpgradeFiles() {
        outer.outer.outer.manager.downloadUpgradeFiles(
            outer.outer.outer.context,
            outer.outer.upgradeUrlEnvoy,
            "envoy",
            outer.outer.outer.manager.buildTimeDefault,
            outer.outer.packageFilesDefault
        )

        outer.outer.outer.manager.downloadUpgradeFiles(
            outer.outer.outer.context,
            outer.outer.upgradeUrlEnsemble,
            "ensemble",
            outer.outer.outer.manager.buildTimeEnsemble,
            outer.outer.packageFilesEnsemble
        )

        outer.outer.outer.manager.downloadUpgradeFiles(
            outer.outer.outer.context,
            outer.outer.upgradeUrlEnsemble_6_1,
            "ensemble_6_1",
            outer.outer.outer.manager.buildTimeEnsemble_6_1,
            outer.outer.packageFilesEnsemble_6_1
        )

        outer.outer.outer.manager.downloadUpgradeFiles(
            outer.outer.outer.context,
            outer.outer.upgradeUrlEnsemble_7_0,
            "ensemble_7_0",
            outer.outer.outer.manager.buildTimeEnsemble_7_0,
            outer.outer.packageFilesEnsemble_7_0
        )
    }
}
