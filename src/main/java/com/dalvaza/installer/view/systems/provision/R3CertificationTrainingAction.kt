/*
 * Continues the pre-provision flow at the comms kit update check only when certified.
 */
package com.dalvaza.installer.view.systems.provision

import timber.log.Timber

internal class R3CertificationTrainingAction(
    private val helper: PreProvisionValidationFlowHelper
) : (Boolean) -> Unit {

    override fun invoke(certified: Boolean) {
        // A false result ends here with no step and no log.
        if (certified) {
            Timber.i("R3 Ens - Commission Certification Popup - On Certified")
            helper.performValidation(PreProvisionValidationFlowHelper.PreProvisioningStep.COMMS_KIT_UPDATE_CHECK)
        }
    }
}
