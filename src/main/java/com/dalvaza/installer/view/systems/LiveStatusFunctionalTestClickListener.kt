/*
 * Handles taps on the live status functional-test bottom button and picks its action from the
 * label currently shown in btnText. Re-provisioning goes through training-certificate
 * verification, and a retry re-fetches whichever preconditions are unfinished. Any other label
 * advances the step-by-step test. The step walk keeps its place in
 * fragment.functionalTest.ftSteps.currentStepPos: it reads the step at that 1-based position and
 * then increments it, so each click shows one step. Checkbox steps attach
 * LiveStatusCheckedChangeListener, and timer steps hide the button until LiveStatusTimerListener
 * or LiveStatusTimerCancelListener shows it again and calls performClick on it.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.utils.PreConditionState
import com.dalvaza.installer.utils.TestType
import com.dalvaza.installer.view.custom.TimerView

import java.util.Calendar

import timber.log.Timber

/**
 * Reads and mutates the fragment's views, view model and functionalTest state; layout serves only
 * as the Context for preferences and analytics.
 */
class LiveStatusFunctionalTestClickListener(
    private val layout: LinearLayout,
    private val fragment: LiveStatusFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Branches compare the visible label against string resources, so behaviour depends on the
        // localized text and on whatever last set btnText.
        if (fragment.requireView().findViewById<TextView>(R.id.btnText).text == fragment.getString(
                R.string.re_provision
            )
        ) {
            // Re-provisioning is gated on training-certificate verification, which is handed a
            // NavigateToProvisionListener for its outcome.
            EnsembleCertificateVerification.verifyTrainingCertificate(
                fragment,
                fragment.system,
                NavigateToProvisionListener(fragment)
            )
        } else if (fragment.requireView().findViewById<TextView>(R.id.btnText).text == fragment.getString(
                R.string.try_again
            )
        ) {

            // Both checks use == true, so a null view model, null LiveData value or null system
            // falls through to the next branch instead of throwing.
            if (fragment.viewModel?.isPhoneEnvoyConnected?.value == true
                && fragment.system?.isEnsembleSystem(fragment.context) == true
            ) {
                fragment.viewModel?.run {
                    // Preconditions are read by fixed indices 0, 1 and 2, so the list must hold at
                    // least three entries here or an IndexOutOfBoundsException is thrown. The
                    // ensemble check is retried only when it is ERROR, independently of the other
                    // two.
                    if (fragment.functionalTest.preconditions[0].state == PreConditionState.ERROR) {
                        fetchFTPreconditionEnsembleStatus(
                            fragment.system,
                            false,
                            fragment.firmwareUpdateInProgress
                        )
                    }
                    // Meter and tariff form an if/else chain: tariff is re-fetched only once the
                    // meter precondition is COMPLETE. For example, with meter not complete and
                    // tariff in error, only the meter is fetched.
                    if (fragment.functionalTest.preconditions[1].state != PreConditionState.COMPLETE) {
                        fetchFTPreconditionMeterStatus()
                    } else if (fragment.functionalTest.preconditions[2].state != PreConditionState.COMPLETE) {
                        fetchFTPreconditionTariffStatus()
                    }
                }
            } else if (fragment.viewModel?.isPhoneEnvoyConnected?.value == true) {
                fragment.viewModel?.run {
                    fetchFTPreconditionMeterStatus()
                }
            } else {

                // Without a connection nothing is fetched; a dialog asks the user to connect over
                // AP mode.
                val message = fragment.getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_live_status)
                fragment.showSelroBexDialog(message)
            }
        } else {
            // Any other label starts or continues the step walk: the completion and list views are
            // hidden and the testing card is shown before the current step decides what replaces
            // it.
            fragment.requireView().findViewById<ConstraintLayout>(R.id.layout_FT_complete).visibility =
                View.GONE
            fragment.requireView().findViewById<RecyclerView>(R.id.recycler_functional_test).visibility =
                View.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.layout_functional_testing).visibility =
                View.VISIBLE
            // The header is reset to step 1 of the category's test type; checkbox steps overwrite
            // it with their own step number below.
            if (fragment.system?.getSystemCategory(fragment.context) == SystemCategory.ENCHARGE_ONLY) {
                fragment.updateFTStepsHeader(1, TestType.ENCHARGE_ONLY)
            } else {
                fragment.updateFTStepsHeader(1, TestType.ON_GRID)
            }

            Timber.i("Functional Test Current Step : ${fragment.functionalTest.ftSteps.currentStepPos} Total Count : ${fragment.functionalTest.ftSteps.totalStepCount}")

            // Positions run from 1 to totalStepCount, so a larger position means every step has
            // been shown. With totalStepCount 3, clicks at positions 1, 2 and 3 show steps[0] to
            // steps[2], and the fourth click lands here with position 4.
            if(fragment.functionalTest.ftSteps.currentStepPos > fragment.functionalTest.ftSteps.totalStepCount) {
                Timber.i("Functional Test completed ")
                fragment.isFunctionalTestInProgress = false
                // Stored in whole seconds, with integer division dropping the remainder: 5,250 ms
                // becomes 5.
                val currentTimeInMillis: Long = Calendar.getInstance().timeInMillis / 1000
                var preferenceIns = PreferencesManager.getInstance(layout.context)
                // Keyed by systemId as a string; if system is null, toString runs on the null
                // result and the key becomes "null".
                preferenceIns?.setLiveStatusFTCompleteStatus(
                    fragment.system?.systemId.toString(),
                    currentTimeInMillis
                )
                DalvazaEventManager.getInstance(layout.context)?.logEvent("functional_validation_status",
                    DalvazaEventParam(testingStatus = "done")
                )
                preferenceIns = PreferencesManager.getInstance(layout.context)
                preferenceIns?.setLiveStatusFTCompleteStatus(
                    fragment.system?.systemId.toString(),
                    currentTimeInMillis
                )
                val alertDialog = AlertDialog.Builder(fragment.context)
                val dialogLayout =
                    fragment.layoutInflater.inflate(R.layout.layout_alert_functional_test_complete, null)
                alertDialog.setView(dialogLayout)

                if(fragment.system?.isEnsembleSystem(fragment.context) == true) {
                    dialogLayout.findViewById<AppCompatTextView>(R.id.tvFTCompleteAlertSubText).setText(fragment.getString(R.string.final_step_FT_complete_sub_text))
                } else {
                    dialogLayout.findViewById<AppCompatTextView>(R.id.tvFTCompleteAlertSubText).setText(fragment.getString(R.string.final_step_non_ensemble_FT_complete_sub_text))
                }

                // Not cancelable, so the dialog closes only through its button, whose
                // FtCompleteAlertClickListener is given the dialog reference.
                alertDialog.setCancelable(false)
                val dialog = alertDialog.create()
                val button = dialogLayout.findViewById<AppCompatButton>(R.id.tvFTCompleteAlertButton)
                button.setOnClickListener(FtCompleteAlertClickListener(fragment, dialog))
                dialog.show()

                // Once testing is done, the functional-test button area is swapped for the
                // buttonObteRenValidation button.
                fragment.requireView().findViewById<View>(R.id.dividerLineFTButton).visibility =
                    View.GONE
                fragment.requireView().findViewById<View>(R.id.layoutFunctionTest).visibility =
                    View.GONE

                fragment.requireView().findViewById<Button>(R.id.buttonObteRenValidation).visibility =
                    View.VISIBLE

            } else if (fragment.functionalTest.ftSteps.currentStepPos <= fragment.functionalTest.ftSteps.totalStepCount) {
                // Subtract 1 because steps is 0-based while currentStepPos is 1-based; a position
                // of 0 would throw here.
                val currentStep =
                    fragment.functionalTest.ftSteps.steps[fragment.functionalTest.ftSteps.currentStepPos - 1]
                // Kept on ftSteps so other code can read which step is being shown.
                fragment.functionalTest.ftSteps.currentStep = currentStep

                Timber.i("Functional Test - Current Test Type : ${currentStep.ftType} Step : ${currentStep.stepNumber}")
                // Analytics only, with no effect on the flow. Off-grid start is logged on its step
                // 1, off-grid done on a FINAL step of an ensemble system, and on-grid done or
                // started on step 0 or 1. Other steps log nothing.
                if (currentStep.ftType == TestType.OFF_GRID && currentStep.stepNumber == 1) {
                    DalvazaEventManager.getInstance(layout.context)
                        ?.logEvent(
                            "offgrid_testing_status",
                            DalvazaEventParam(testingStatus = "started")
                        )
                }

                if (currentStep.ftType == TestType.FINAL) {
                    if (fragment.system?.isEnsembleSystem(layout.context) == true) {
                        DalvazaEventManager.getInstance(layout.context)?.logEvent(
                            "offgrid_testing_status",
                            DalvazaEventParam(testingStatus = "done")
                        )
                    }
                }

                if (currentStep.ftType == TestType.ON_GRID) {
                    when (currentStep.stepNumber) {
                        0 -> {
                            DalvazaEventManager.getInstance(layout.context)?.logEvent(
                                "ongrid_testing_status",
                                DalvazaEventParam(testingStatus = "done")
                            )
                        }
                        1 -> {
                            DalvazaEventManager.getInstance(layout.context)?.logEvent(
                                "ongrid_testing_status",
                                DalvazaEventParam(testingStatus = "started")
                            )
                        }
                    }
                }


                Timber.i("currentStep :${currentStep.stepDesc}")
                // uiType order: checkbox step, completion text, timer
                when (currentStep.uiType.ordinal) {
                    // Checkbox step: the box is unchecked and the bottom button disabled. The
                    // button stays disabled until toggling the box makes the fragment re-evaluate
                    // it.
                    0 -> {
                        val checkBoxFT =
                            fragment.requireView().findViewById<CheckBox>(R.id.checkBoxFT)
                        checkBoxFT?.isChecked = false
                        checkBoxFT?.text = currentStep.stepDesc
                        fragment.requireView().findViewById<LinearLayout>(R.id.tvFTBottomButton)?.let {
                            it.isEnabled = false
                            // A step without nextButtonText leaves the button label empty.
                            fragment.updateFTButtonText(currentStep.nextButtonText ?: "")
                        }

                        fragment.updateFTStepsHeader(currentStep.stepNumber, currentStep.ftType)
                        // The listener is attached only after isChecked is set to false, so that
                        // reset never reaches this new listener.
                        fragment.requireView().findViewById<CheckBox>(R.id.checkBoxFT)
                            ?.setOnCheckedChangeListener(
                                LiveStatusCheckedChangeListener(fragment)
                            )

                    }
                    // Completion step: the testing card is swapped for the completion card and the
                    // button is labelled OK.
                    1 -> {
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.layout_functional_testing).visibility =
                            View.GONE
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.layout_FT_complete).visibility =
                            View.VISIBLE

                        fragment.updateFTButtonText(fragment.getString(R.string.ok))

                        fragment.requireView().findViewById<AppCompatTextView>(R.id.tvFTComplete)
                            .text = currentStep.stepDesc

                        // FINAL and any other type get an empty sub text.
                        val alertSubText = when (currentStep.ftType) {
                            TestType.ON_GRID, TestType.ENCHARGE_ONLY -> {
                                fragment.getString(R.string.on_grid_FT_complete_sub_text)
                            }
                            TestType.OFF_GRID -> {
                                fragment.getString(R.string.off_grid_FT_complete_sub_text)
                            }
                            else -> ""
                        }

                        fragment.requireView().findViewById<AppCompatTextView>(R.id.tvFTCompleteSubText)
                            .text = alertSubText
                    }
                    // Timer step: the bottom button is hidden, so the test moves on only when a
                    // timer listener shows it again and clicks it, either when the timer ends or
                    // when it is skipped.
                    2 -> {
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.layout_functional_testing).visibility =
                            View.GONE
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.layout_FT_complete).visibility =
                            View.GONE
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.layout_FT_timer).visibility =
                            View.VISIBLE
                        fragment.requireView().findViewById<LinearLayout>(R.id.tvFTBottomButton).visibility = View.GONE
                        fragment.requireView().findViewById<TimerView>(R.id.timerView)?.cancelText = fragment.getString(R.string.skip_timer)

                        fragment.requireView().findViewById<TimerView>(R.id.timerView)?.setTimerListener(
                            LiveStatusTimerListener(fragment)
                        )

                        fragment.requireView().findViewById<TimerView>(R.id.timerView)?.setTimerCancelListener(
                            LiveStatusTimerCancelListener(fragment)
                        )
                    }
                }
                // Incremented for every ordinal, including ones the when does not match, so a step
                // with an unmatched uiType changes no views but still uses up a position.
                fragment.functionalTest.ftSteps.currentStepPos += 1
            }
        }
    }
}
