/*
 * Renders view-model LiveData onto DorveRaConfigActivity, with the index chosen at construction
 * selecting the behavior. Index 0 shows the phase description. Index 1 runs the process-wide
 * progress dialog held in Utility.progresDialog. Index 2 opens an error dialog. Index 3 renders
 * phase errors combined with the activity's production mismatch check. Indexes 0 and 3 write the
 * same report text and error icon, so whichever fires last decides what is shown.
 */
package com.dalvaza.installer.view.meter

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.MeterEnumData.ProductionScreen
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment

class ReadingStatusObserver(
    private val index: Int,
    private val dorveRaConfigActivity: DorveRaConfigActivity
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when (index) {
            // A non-null description is shown in grey with the error icon hidden; null hides both
            // the text and the icon.
            0 -> {
                val phaseDesc = t as String?
                dorveRaConfigActivity.findViewById<AppCompatTextView>(R.id.tvReadingReport).also { tvReadingReport ->
                    if (phaseDesc != null) {
                        dorveRaConfigActivity.findViewById<AppCompatTextView>(R.id.tvReadingReport).apply {
                            text = phaseDesc
                        }
                        dorveRaConfigActivity.findViewById<ImageView>(R.id.ivErrorIndication)?.visibility = View.GONE
                        dorveRaConfigActivity.findViewById<AppCompatTextView>(R.id.tvReadingReport)
                            .apply {
                                setTextColor(
                                    ContextCompat.getColor(
                                        dorveRaConfigActivity,
                                        R.color.greyish_brown
                                    )
                                )
                            }
                    } else {
                        dorveRaConfigActivity.findViewById<ImageView>(R.id.ivErrorIndication)?.visibility = View.GONE
                    }
                    tvReadingReport.visibility = if (phaseDesc != null) View.VISIBLE else View.GONE
                }
            }
            // A non-null message reuses the shared dialog if it is showing, or otherwise creates
            // and shows a new non-cancelable one. Null goes to the dismiss branch below.
            1 -> (t as String?)?.apply {
                if (Utility.progresDialog == null || Utility.progresDialog?.isShowing != true) {
                    Utility.progresDialog = Dialog(dorveRaConfigActivity)
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    try {
                        // A failed show is printed and ignored; the message is still set on the
                        // dialog below.
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The text is updated on every emission, so a running dialog can change its
                // message without reopening.
                Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                    ?.apply {
                        text = t as String
                    }
            } ?: run {
                // The finally block clears the shared reference even when dismiss throws, so the
                // next message builds a fresh dialog.
                try {
                    if (Utility.progresDialog != null && Utility.progresDialog?.isShowing == true) {
                        Utility.progresDialog?.dismiss()
                        Utility.progresDialog = null
                    }
                } catch (e: IllegalArgumentException) {
                    // the dialog is no longer attached to a window
                } finally {
                    Utility.progresDialog = null
                }
            }
            // Every non-null message logs a disabled setup event and opens its own error dialog;
            // null is ignored.
            2 -> (t as String?)?.let { errorMessage ->
                dorveRaConfigActivity.setUpEvent(
                    "set_up_production_meter_error",
                    "disabled"
                )
                ErrorDialogFragment().apply {
                    mTitle = dorveRaConfigActivity.getString(R.string.envoy_error)
                    mDescription = errorMessage
                    mNegativeButton =
                        dorveRaConfigActivity.getString(R.string.okay)
                    show(dorveRaConfigActivity.supportFragmentManager, "")
                }
            }
            // An error is shown when phaseError holds text or the meter-versus-microinverter
            // mismatch exceeds 10 W. For example, a null text on ENABLE_METER with a 15 W gap
            // still shows the combined production message.
            3 -> {
                val errorText = t as String?
                errorText?.also {
                    dorveRaConfigActivity.nextStepEvent(
                        "production_next_step_failed"
                    )
                }
                // a mismatch of more than 10 W between the meter and the combined
                // microinverter production is shown as an error as well
                val shouldShowCombinedError: Boolean =
                    dorveRaConfigActivity.shouldShowCombinedProductionError()
                (errorText != null || shouldShowCombinedError).also { isError ->
                    dorveRaConfigActivity.findViewById<AppCompatTextView>(R.id.tvReadingReport)
                        .also { tvReadingReport ->
                            if (isError) {
                                // The message is built from the error text, the current meter, the
                                // system and the mismatch flag, and also from whether the step is
                                // CIRCUIT_SWITCH_ON.
                                dorveRaConfigActivity.findViewById<AppCompatTextView>(R.id.tvReadingReport).apply {
                                    text = MeterUtils.constructErrorMessage(
                                        dorveRaConfigActivity,
                                        errorText,
                                        dorveRaConfigActivity.dorveRaConfigViewModel?.currentMeter?.value,
                                        dorveRaConfigActivity.dorveRaConfigViewModel?.systemData?.value,
                                        shouldShowCombinedError,
                                        dorveRaConfigActivity.dorveRaConfigViewModel?.currentStep?.value == ProductionScreen.CIRCUIT_SWITCH_ON
                                    )
                                }
                                dorveRaConfigActivity.findViewById<AppCompatImageView>(R.id.ivErrorIndication)
                                    ?.apply {
                                        visibility = View.VISIBLE
                                    }  // show the error indication
                                val combinedPowerProduction =
                                    dorveRaConfigActivity.resources.getString(R.string.production_readings_may_be_higher_than_expected_check_the_following)
                                // Rebuilds the higher-than-expected string from the current
                                // readings, using the same kilowatt rule as the combined panel:
                                // 1500 W becomes 1.50 kW. The orange style applies only when this
                                // matches errorText exactly, so readings that changed since the
                                // error was produced fall back to red.
                                var activePower =
                                    dorveRaConfigActivity.dorveRaConfigViewModel?.currentMeterReading?.value?.second?.activePower
                                        ?: 0f
                                var activePowerUnit = MeterEnumData.Power.WATT
                                if (activePower > 1000) {
                                    activePowerUnit = MeterEnumData.Power.KILO_WATT
                                    activePower /= 1000
                                }
                                val meterPower: String =
                                    "${"%.2f".format(activePower)} ${activePowerUnit.unit}"
                                var totalPower =
                                    dorveRaConfigActivity.dorveRaConfigViewModel?.totalPowerProduction?.value?.first?.toFloat()
                                        ?: 0f
                                var totalPowerUnit = MeterEnumData.Power.WATT
                                if (totalPower > 1000) {
                                    totalPowerUnit = MeterEnumData.Power.KILO_WATT
                                    totalPower /= 1000
                                }
                                val totalProductionPower =
                                    "${"%.2f".format(totalPower)} ${totalPowerUnit.unit}"

                                // the higher-than-expected production warning on the circuit switch on screen
                                val showErrorOnActiveTextView =
                                    errorText == String.format(
                                        combinedPowerProduction,
                                        meterPower,
                                        totalProductionPower
                                    ) && dorveRaConfigActivity.dorveRaConfigViewModel?.currentStep?.value == ProductionScreen.CIRCUIT_SWITCH_ON

                                // this warning is shown with an orange exclamation, all other errors in red
                                if (showErrorOnActiveTextView) {
                                    // Orange icon and text mark the higher-than-expected
                                    // production warning on the circuit switch on screen.
                                    dorveRaConfigActivity.findViewById<AppCompatImageView>(R.id.ivErrorIndication)
                                        ?.setImageResource(R.drawable.ic_exclamation_orange)
                                    dorveRaConfigActivity.findViewById<AppCompatTextView>(R.id.tvReadingReport)
                                        ?.apply {
                                            setTextColor(
                                                ContextCompat.getColor(
                                                    dorveRaConfigActivity,
                                                    R.color.orange
                                                )
                                            )
                                        }
                                } else {
                                    dorveRaConfigActivity.findViewById<AppCompatImageView>(R.id.ivErrorIndication)
                                        ?.setImageResource(R.drawable.ic_exclamation)
                                    dorveRaConfigActivity.findViewById<AppCompatTextView>(R.id.tvReadingReport)
                                        ?.apply {
                                            setTextColor(
                                                ContextCompat.getColor(
                                                    dorveRaConfigActivity,
                                                    R.color.lightish_red
                                                )
                                            )
                                        }
                                }

                            } else {
                                // With no error only the icon is hidden here; the line below hides
                                // the text.
                                dorveRaConfigActivity.findViewById<ImageView>(R.id.ivErrorIndication)?.visibility =
                                    View.GONE
                            }
                            tvReadingReport.visibility = if (isError) View.VISIBLE else View.GONE
                        }
                    // If there is error in the individual meter change the text to red otherwise grey
                    dorveRaConfigActivity.findViewById<AppCompatTextView>(R.id.tvProductionReading)
                        .apply {
                            // This colour lasts until the next reading, which resets it to grey in
                            // the activity's reading observer.
                            setTextColor(
                                ContextCompat.getColor(
                                    dorveRaConfigActivity,
                                    if (isError) R.color.lightish_red else R.color.greyish_brown
                                )
                            )
                        }
                }
            }
            else -> {}
        }
    }
}
