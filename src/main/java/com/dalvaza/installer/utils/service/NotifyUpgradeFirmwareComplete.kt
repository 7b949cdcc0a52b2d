/*
 * Hands the four package version results to an optional listener in a single call, doing nothing
 * when the listener is null.
 */
package com.dalvaza.installer.utils.service

import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.utils.CallCompleteListener

private fun notifyUpgradeFirmwareComplete(
    callCompleteListener: CallCompleteListener<List<EnvoyPackageVersionsResponse?>>?,
    packageVersionsDefault: EnvoyPackageVersionsResponse?,
    packageVersionsEnsemble: EnvoyPackageVersionsResponse?,
    packageVersionsEnsemble_6_1: EnvoyPackageVersionsResponse?,
    packageVersionsEnsemble_7_0: EnvoyPackageVersionsResponse?
) {
    callCompleteListener?.let {
        // Always reports success, even when some entries are null. The list keeps the fixed order
        // default, ensemble, 6.1, 7.0, with null entries left in place.
        callCompleteListener.onComplete(
            true,
            arrayListOf(
                packageVersionsDefault,
                packageVersionsEnsemble,
                packageVersionsEnsemble_6_1,
                packageVersionsEnsemble_7_0
            )
        )
    }
}
