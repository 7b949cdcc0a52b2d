/*
 * Gates the pre-provision flow on mandatory site details. If grid connection or third-party
 * storage details are unfilled, a yes/no dialog offers to go back and fill them. Otherwise
 * validation continues with the connectivity check.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils

internal fun PreProvisionValidationFlowHelper.checkGridAndStorageDetails(
    isGridConnectionDetailsUnFilled: Boolean,
    isThirdPartyStorageDetailsUnFilled: Boolean
) {
    if (isGridConnectionDetailsUnFilled || isThirdPartyStorageDetailsUnFilled) {
        // If the referenced fragment is no longer available, no dialog appears and validation does
        // not continue.
        fragmentReference.get()?.let { fragment ->
            DialogUtils.showBasicYesNoDialog(
                context = fragment.context,
                message = fragment.context?.getString(R.string.please_fill_mandatory_steps_step_1),
                btnYesText = fragment.context?.getString(R.string.proceed_to_step_1),
                btnNoText = fragment.context?.getString(R.string.cancel),
                okCallback = MandatoryDetailsProceedAction(fragment, this),
                cancelCallback = MandatoryDetailsCancelAction,
            )
        }
    } else {
        performValidation(PreProvisionValidationFlowHelper.PreProvisioningStep.CONNECTIVITY_CHECK)
    }
}
