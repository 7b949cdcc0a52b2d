package com.dalvaza.installer.utils.service

import com.dalvaza.installer.utils.CallCompleteListener

/**
 * Second link; reads its URLs and package data through the EnsembleListener it wraps.
 */
class Ensemble61Listener(val outer: EnsembleListener): CallCompleteListener<Any> {
    override fun onComplete(success: Boolean?, result: Any?) {


        // A null packageVersionsEnsemble_6_1 skips the ensemble_6_1 firmware download, but the
        // chain goes on to ensemble_7_0 and the upgrade files.
        if (outer.packageVersionsEnsemble_6_1 == null) {
            Ensemble70Listener(this).onComplete(success, result)
        }
        outer.packageVersionsEnsemble_6_1?.let {
            outer.outer.manager.buildTimeEnsemble_6_1 = it.buildTimeGMT
            outer.outer.manager.downloadEnvoyFirmware(
                outer.outer.context, outer.upgradeUrlEnsemble_6_1,
                "ensemble_6_1",
                Ensemble70Listener(this)
            )
        }
    }
}
