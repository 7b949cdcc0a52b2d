/*
 * Handles the result of the commissioning training popup. A certified installer moves validation
 * on to the PV to Encharge ratio check; otherwise the flow stops here.
 */
package com.dalvaza.installer.view.systems.provision

import timber.log.Timber

internal class TrainingPopupResultHandler(private val helper: PreProvisionValidationFlowHelper) :
    (Boolean) -> Unit {
    override fun invoke(isCertified: Boolean) {
        if (isCertified) {
            Timber.i("IQ8 PV - Commission Certification Popup - On Certified")
            helper.performValidation(PreProvisionValidationFlowHelper.PreProvisioningStep.PV_ENCHARGE_RATIO_CHECK)
        }
    }
}
