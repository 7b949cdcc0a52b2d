/*
 * Renders each comms-kit update state as dialogs on the main thread, switching the user between a
 * progress dialog and a multi-state update dialog that the helper holds. Each branch first
 * dismisses the dialogs that should not be visible, then shows the right one and, for the update
 * dialog, wires its callbacks before setting its state. Button actions and listeners are built for
 * each state so they carry the helper, scope, use case or state value they need. Complete ends
 * collection and hands control back to the helper's validation flow.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateDialogState
import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateState
import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Keeps no state of its own: the dialogs, fragment reference and collection job all live on the
 * shared helper, so every branch acts on whatever the helper currently holds.
 */
internal class CommsKitUpdateStateCollector(
    private val helper: PreProvisionValidationFlowHelper,
    private val commsKitUpdateUseCase: CommsKitUpdateUseCase,
    private val scope: CoroutineScope
) : FlowCollector<CommsKitUpdateState?> {
    override suspend fun emit(value: CommsKitUpdateState?) {
        // Dialog calls must run on the main thread, and withContext also suspends the emitter
        // until the branch finishes, so states are handled one at a time in emission order.
        withContext(Dispatchers.Main) {
            // If the weak fragment reference is cleared or the fragment has no activity, the state
            // is dropped without any dialog change.
            helper.fragmentReference.get()?.activity?.let { activity ->
                when (value) {
                    CommsKitUpdateState.Initiated -> {
                        // Show loading...
                        helper.commsKitUpdateDialog.dismissAllowingStateLoss()
                        helper.commsKitCheckInProgressDialog.updateDialogText(
                            activity.getString(R.string.fetching_comms_kit_details)
                        )
                        helper.commsKitCheckInProgressDialog.show(
                            activity.supportFragmentManager,
                            "javaClass"
                        )
                    }

                    is CommsKitUpdateState.UpdateRequired -> {
                        helper.commsKitCheckInProgressDialog.dismissAllowingStateLoss()
                        // The action captures this UpdateRequired value, so starting the update
                        // uses the data of the state that opened the dialog.
                        helper.commsKitUpdateDialog.onStartUpdate = CommsKitUnpluggedAction(helper, scope, commsKitUpdateUseCase, value)
                        // Update is required...
                        helper.commsKitUpdateDialog.show(
                            activity.supportFragmentManager,
                            "javaClass"
                        )
                        helper.commsKitUpdateDialog.setStateTo(CommsKitUpdateDialogState.ConfirmUpdate)
                    }

                    CommsKitUpdateState.UpdateInProgress -> {
                        // Show update in progress...
                        helper.commsKitUpdateDialog.dismissAllowingStateLoss()
                        // The string is formatted with the timeout divided by 60, using the
                        // constant when no config instance exists; for example, a timeout of 600
                        // gives 10.
                        val baseTextToShow = activity.getString(R.string.updating_comms_kit)
                        helper.commsKitCheckInProgressDialog.updateDialogText(
                            baseTextToShow.format(
                                (ITKAppConfig.INSTANCE?.ck2TimeOut ?: Constants.TimeConstants.SECONDS_480) / 60
                            )
                        )
                        helper.commsKitCheckInProgressDialog.show(
                            activity.supportFragmentManager,
                            "javaClass"
                        )
                    }

                    is CommsKitUpdateState.UpdateFailed -> {
                        // This failure is logged under the same event name as a success, with a
                        // Failed status.
                        ActivationLogUtils.logSimpleStatusEvent(
                            helper.applicationContext,
                            "ck2_update_complete",
                            "Failed"
                        )
                        // Show update failed...
                        helper.commsKitCheckInProgressDialog.dismissAllowingStateLoss()
                        // Both dialogs close before the update dialog is shown again, so the
                        // failed view replaces whatever was showing.
                        helper.commsKitUpdateDialog.dismissAllowingStateLoss()
                        helper.commsKitUpdateDialog.onRetry = RetryCommsKitUpdateAction(helper)
                        helper.commsKitUpdateDialog.onRetryUpdate =
                            CommsKitFailedUpdateAction(scope, commsKitUpdateUseCase, value)
                        // Up to two recorded failures, the user sees the retry view; from the
                        // third on, for example a count of 3, the contact-support view is chosen
                        // instead.
                        val dialogState =
                            if (commsKitUpdateUseCase.updateFailedCount <= 2) {
                            CommsKitUpdateDialogState.UpdateFailed
                        } else {
                            CommsKitUpdateDialogState.ContactSupport
                        }
                        helper.commsKitUpdateDialog.show(
                            activity.supportFragmentManager,
                            "javaClass"
                        )
                        helper.commsKitUpdateDialog.setStateTo(dialogState)
                    }

                    CommsKitUpdateState.UpdateSuccess -> {
                        // Update Successful...
                        helper.commsKitCheckInProgressDialog.dismissAllowingStateLoss()
                        helper.commsKitUpdateDialog.dismissAllowingStateLoss()
                        helper.commsKitUpdateDialog.onUpdateSuccess = CommsKitPluggedAction(helper)
                        helper.commsKitUpdateDialog.show(
                            activity.supportFragmentManager,
                            "javaClass"
                        )
                        helper.commsKitUpdateDialog.setStateTo(CommsKitUpdateDialogState.UpdateSuccess)
                    }

                    CommsKitUpdateState.Complete -> {
                        // Collection complete... complete pre-provisioning flow
                        ActivationLogUtils.logSimpleStatusEvent(
                            helper.applicationContext,
                            "ck2_update_complete",
                            "Success"
                        )
                        // Cancelling the stored collection job, when one is set, keeps later
                        // states from reaching this collector once the update is finished.
                        helper.commsKitStateCollectionJob?.cancel()
                        helper.commsKitCheckInProgressDialog.dismissAllowingStateLoss()
                        helper.commsKitUpdateDialog.dismissAllowingStateLoss()
                        // Control returns to the helper's validation at the navigate step, the
                        // same call that navigateToProvisionScreen makes.
                        helper.performValidation(PreProvisionValidationFlowHelper.PreProvisioningStep.NAVIGATE_TO_PROVISION_SCREEN)
                    }

                    CommsKitUpdateState.ApiFailed -> {
                        ActivationLogUtils.logSimpleStatusEvent(
                            helper.applicationContext,
                            "ck2_update_complete",
                            "Failed"
                        )
                        helper.commsKitCheckInProgressDialog.dismissAllowingStateLoss()
                        helper.commsKitUpdateDialog.dismissAllowingStateLoss()
                        // An API failure uses a standalone error dialog instead of the update
                        // dialog, offering retry and cancel through listeners that receive the
                        // helper.
                        val errorDialog = ErrorDialogFragment().apply {
                            mDescription = helper.applicationContext.getString(R.string.failed_to_update_comms_kit)
                            mErrorIcon = R.drawable.ic_warning
                            mNegativeButton = helper.applicationContext.getString(R.string.cancel)
                            mNegativeButtonColor = R.color.dusty_orange
                            showTopOrangeButton = true
                            mPositiveButton = helper.applicationContext.getString(R.string.retry)
                            positiveClickListener = RetryCommsKitUpdateListener(helper)
                            negativeClickListener = DismissCommsKitUpdateListener(helper)
                        }
                        DialogUtils.launchDialog(errorDialog, activity.supportFragmentManager, "javaClass")
                    }

                    // A null state leaves all dialogs as they are.
                    null -> Unit
                }
            }
        }
    }
}
