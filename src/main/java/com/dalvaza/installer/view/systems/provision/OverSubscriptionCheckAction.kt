/*
 * The check ends in one of two ways: a call to helper.performValidation(BATTERY_MODE_CHECK), or a
 * dialog. When a dialog is shown, this class moves no further step itself; the only continuation
 * it hands on is the blocking dialog's yes callback, OverSubscriptionExportLimitingAction. The
 * helper supplies the context, the system, the fragment reference and the step dispatcher. data
 * supplies the PCS settings that the status is computed from.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.state.isEnchargeOverSubscriptionMandatory
import com.dalvaza.installer.model.data.state.isSystemHasMSeriesMicros
import com.dalvaza.installer.utils.Constants.EnchargeOverSubscriptionStatus
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper.PreProvisioningStep.BATTERY_MODE_CHECK
import timber.log.Timber

/*
 * Performs the IQ Battery Oversubscription check. If the system requires Encharge
 * Oversubscription but does not have it enabled, then a dialog will be shown (or, for systems
 * with M Series micros, the Battery Mode check will be run). Otherwise the Battery Mode
 * check will be run
 */
class OverSubscriptionCheckAction(
    private val helper: PreProvisionValidationFlowHelper,
    private val data: PcsSettingData
) {
    fun execute() {
        // Only CHECK_FOR_COMPATIBILITY and DISABLED count as not enabled in the test below.
        val enchargeOversubScriptionStatus = Utility.getEnchargeOversubscriptionStatus(
            helper.applicationContext,
            helper.system,
            data
        )
        // A null system makes the ?. call yield null, which is not true, so the check goes
        // straight to BATTERY_MODE_CHECK. skipABGatingCheck = true leaves the gate to the separate
        // isAbGatedFor test below. Example: mandatory with status DISABLED enters this block;
        // mandatory with any other status skips it.
        if(
            helper.system?.isEnchargeOverSubscriptionMandatory(helper.applicationContext, skipABGatingCheck = true) == true &&
            (
                enchargeOversubScriptionStatus == EnchargeOverSubscriptionStatus.CHECK_FOR_COMPATIBILITY ||
                    enchargeOversubScriptionStatus == EnchargeOverSubscriptionStatus.DISABLED
            )
        ) {
            // If isAbGatedFor returns true, the system either continues or is blocked. If it
            // returns false, only the coming-soon notice is shown.
            if(
                AbGatingManager.isAbGatedFor(
                    helper.applicationContext,
                    "ITK_Allow_Encharge_Oversubsciption_Support"
                )
            ) {
                // Systems with M Series micros continue to BATTERY_MODE_CHECK even though the
                // status is not enabled. All other systems get the blocking dialog.
                if (helper.system?.isSystemHasMSeriesMicros(helper.applicationContext) == true) {
                    Timber.i("System has M Series inverters and Encharge Over subscription enabled. Proceed with certification check..")
                    helper.performValidation(BATTERY_MODE_CHECK)
                } else {
                    val fragment = helper.fragmentReference.get()

                    // If fragmentReference.get() returns null, no dialog is shown and no next step
                    // runs.
                    if (fragment != null) {
                        // The message is rendered as HTML. No callback is passed for Cancel, so
                        // choosing it runs nothing from this class.
                        DialogUtils.showBasicYesNoDialog(
                            fragment.context,
                            message = fragment.context
                                ?.getString(R.string.iq_battery_oversubscription_blocking_message),
                            isHtml = true,
                            btnYesText = fragment.context?.getString(R.string.configure),
                            btnNoText = fragment.context?.getString(R.string.cancel),
                            okCallback = OverSubscriptionExportLimitingAction(
                                helper
                            )
                        )
                    }
                }
            } else {
                // The same null check applies here. This dialog has only OK text and no callbacks,
                // so nothing from this class runs after it closes.
                val fragment = helper.fragmentReference.get()

                if (fragment != null) {
                    DialogUtils.showBasicYesNoDialog(
                        fragment.context,
                        message = fragment.context?.getString(R.string.iq_battery_oversubscription_message_coming_soon),
                        btnYesText = fragment.context?.getString(R.string.ok)
                    )
                }
            }
        } else {
            // Reached when oversubscription is not mandatory, when the system is null, or when the
            // status is not one of the two values above.
            helper.performValidation(BATTERY_MODE_CHECK)
        }
    }
}
