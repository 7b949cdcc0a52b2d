package com.dalvaza.installer.view.systems

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MainPanelAvoidanceData
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.utils.Utility
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import timber.log.Timber

/**
 * Ordinal 0 and ordinal 1 open help dialogs. Ordinal 2 validates the chosen option, saves the
 * settings locally, and asks the user to confirm before sending.
 */
class MainPanelCompatibilityClickListener(private val ordinal: Int, private val fragment: MainPanelCompatibilityFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (ordinal) {
            0 -> {
                AlertDialog.Builder(fragment.context)
                    .setMessage(R.string.pcs_heading_help_popup_desc)
                    .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, _ ->

                    })
                    .setCancelable(false)
                    .show()
            }
            1 -> {
                AlertDialog.Builder(fragment.context)
                    .setTitle(R.string.pcs_controlled_export_current_limit)
                    .setMessage(R.string.pcs_controlled_export_current_limit_help_popup_desc)
                    .setPositiveButton(
                        R.string.ok_got_it,
                        DialogInterface.OnClickListener { dialog, _ -> })
                    .setCancelable(false)
                    .show()
            }
            2 -> {
                Timber.i("Main Panel Compatibility Done")
                when {
                    // The NEC box is checked first, so if both boxes were somehow checked, the NEC
                    // path wins.
                    fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbNec).isChecked -> {
                        when {
                            // Both fields are blank. The && stops early, so the service breaker
                            // field is styled only when the busbar field is blank.
                            fragment.showError(
                                fragment.requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating),
                                fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)
                            ) && fragment.showError(
                                fragment.requireView()
                                    .findViewById<ConstraintLayout>(R.id.llServiceBreakerRating),
                                fragment.requireView()
                                    .findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)
                            ) -> {
                                showToast(fragment.context, fragment.getString(R.string.pcs_export_limiting_no_option_selected_updated))
                                fragment.showError(
                                    fragment.requireView()
                                        .findViewById<ConstraintLayout>(R.id.llBusbarRating),
                                    fragment.requireView()
                                        .findViewById<AppCompatEditText>(R.id.etBusbarRating),
                                    true
                                )
                                fragment.showError(
                                    fragment.requireView()
                                        .findViewById<ConstraintLayout>(R.id.llServiceBreakerRating),
                                    fragment.requireView()
                                        .findViewById<AppCompatEditText>(R.id.etServiceBreakerRating),
                                    true
                                )
                            }
                            else -> {

                                // These two calls only set each field's error styling; their
                                // results are ignored.
                                fragment.showError(
                                    fragment.requireView()
                                        .findViewById<ConstraintLayout>(R.id.llBusbarRating),
                                    fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)
                                )

                                fragment.showError(
                                    fragment.requireView()
                                        .findViewById<ConstraintLayout>(R.id.llServiceBreakerRating),
                                    fragment.requireView()
                                        .findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)
                                )

                                // Blank fields are reported one at a time, busbar first.
                                when {
                                    fragment.showError(
                                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating),
                                            fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)
                                    ) -> {

                                        showToast(fragment.context, fragment.getString(R.string.please_enter_main_load_panel_busbar_rating))
                                    }

                                    fragment.showError(
                                        fragment.requireView()
                                            .findViewById<ConstraintLayout>(R.id.llServiceBreakerRating),
                                        fragment.requireView()
                                            .findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)
                                    ) -> {

                                        showToast(fragment.context, fragment.getString(R.string.please_enter_main_service_breaker_rating))
                                    }
                                    else -> {
                                        fragment.showError(
                                            fragment.requireView()
                                                .findViewById<ConstraintLayout>(R.id.llBusbarRating),
                                            fragment.requireView()
                                                .findViewById<AppCompatEditText>(R.id.etBusbarRating),
                                            false,
                                            true
                                        )
                                        fragment.showError(
                                            fragment.requireView()
                                                .findViewById<ConstraintLayout>(R.id.llServiceBreakerRating),
                                            fragment.requireView()
                                                .findViewById<AppCompatEditText>(R.id.etServiceBreakerRating),
                                            false,
                                            true
                                        )
                                        //don't process if any of the value is zero
                                        when {
                                            (fragment.requireView()
                                                    .findViewById<AppCompatEditText>(R.id.etBusbarRating)).text.toString() == "0" -> {
                                                showToast(fragment.context, fragment.getString(R.string.please_enter_positive_value))
                                                fragment.showError(
                                                    fragment.requireView()
                                                        .findViewById<ConstraintLayout>(R.id.llBusbarRating),
                                                    fragment.requireView()
                                                        .findViewById<AppCompatEditText>(R.id.etBusbarRating),
                                                    true
                                                )
                                            }
                                            else -> {
                                                if ((fragment.requireView()
                                                        .findViewById<AppCompatEditText>(R.id.etBusbarRating)).text?.isNotEmpty()!!) {
                                                    fragment.showError(
                                                        fragment.requireView()
                                                            .findViewById<ConstraintLayout>(R.id.llBusbarRating),
                                                        fragment.requireView()
                                                            .findViewById<AppCompatEditText>(R.id.etBusbarRating)
                                                    )
                                                }
                                                when {
                                                    (fragment.requireView()
                                                            .findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)).text.toString() == "0" -> {
                                                        showToast(fragment.context, fragment.getString(R.string.please_enter_positive_value))
                                                        fragment.showError(
                                                            fragment.requireView()
                                                                .findViewById<ConstraintLayout>(
                                                                    R.id.llServiceBreakerRating
                                                                ),
                                                            fragment.requireView()
                                                                .findViewById<AppCompatEditText>(R.id.etServiceBreakerRating),
                                                            true
                                                        )
                                                    }
                                                    else -> {
                                                        if ((fragment.requireView()
                                                                .findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)).text?.isNotEmpty()!!) {
                                                            fragment.showError(
                                                                fragment.requireView()
                                                                    .findViewById<ConstraintLayout>(
                                                                        R.id.llServiceBreakerRating
                                                                    ),
                                                                fragment.requireView()
                                                                    .findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)
                                                            )
                                                        }

                                                        // only process valid entries!
                                                        val serviceBreakerRating =
                                                            (fragment.requireView()
                                                                .findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)).text?.toString()
                                                                .run {
                                                                    fragment.getIntValue(this)
                                                                }

                                                        val busbarRating =
                                                            (fragment.requireView()
                                                                .findViewById<AppCompatEditText>(R.id.etBusbarRating)).text?.toString()
                                                                .run {
                                                                    fragment.getIntValue(this)
                                                                }
                                                        when {
                                                            // A service breaker rating larger than the busbar
                                                            // rating is rejected. Zero on either side skips this
                                                            // check and is saved as null.
                                                            serviceBreakerRating > busbarRating && serviceBreakerRating != 0 && busbarRating != 0 -> {
                                                                Utility.displayConfirmation(
                                                                    fragment.requireActivity(),
                                                                    fragment.getString(R.string.main_service_error),
                                                                    DialogInterface.OnClickListener { dialog, id ->
                                                                        dialog?.dismiss()
                                                                    },
                                                                    null,
                                                                    fragment.getString(R.string.error),
                                                                    fragment.getString(R.string.ok),
                                                                    null,
                                                                    null,
                                                                    null,
                                                                    true
                                                                )
                                                            }
                                                            else -> {
                                                                val pcsSettingData =
                                                                    PcsSettingData.MainPanelCompatibility(
                                                                        enabled = true,
                                                                        mainLoadPanelBuster = if (busbarRating != 0) busbarRating else null,
                                                                        mainServiceBreakerRating =
                                                                        if (serviceBreakerRating != 0) serviceBreakerRating else null,
                                                                        mainPanelRatingUnit = "main_panel_compatibility",
                                                                        controlledExportCurrentLimit = null,
                                                                        id = null,
                                                                        controlledExportCurrentLimitUnit = false
                                                                    )

                                                                val pcsSettingData2 =
                                                                    MainPanelAvoidanceData(
                                                                        true,
                                                                        if (busbarRating != 0) busbarRating else null,
                                                                        if (serviceBreakerRating != 0) serviceBreakerRating else null,
                                                                        null,
                                                                        "main_panel_compatibility",
                                                                        null,
                                                                        false
                                                                    )

                                                                // The local copy is saved only when a system is set.
                                                                // The confirmation dialog below is shown either way.
                                                                if (fragment.system != null) {
                                                                    val pcsSetting2 =
                                                                        PcsSettingData(
                                                                            mainPanelCompatibility = pcsSettingData,
                                                                            systemId = fragment.system?.systemId.toString()
                                                                        )

                                                                    // Other PCS sections already held by the fragment
                                                                    // are copied across, so saving this section does not
                                                                    // drop them from the local record.
                                                                    fragment.pcsSettingData?.enchargeOversubscription?.let {
                                                                        pcsSetting2.enchargeOversubscription =
                                                                            it
                                                                    }

                                                                    fragment.pcsSettingData?.pvOversubscription?.let {
                                                                        pcsSetting2.pvOversubscription =
                                                                            it
                                                                    }

                                                                    fragment.updateDatabase(
                                                                        pcsSetting2
                                                                    )
                                                                }

                                                                // CEILING rounding at two decimals rounds up, so
                                                                // 7.999 is shown as "8".
                                                                val decimalFormatter =
                                                                DecimalFormat("#.##", DecimalFormatSymbols(Locale.ROOT))
                                                            decimalFormatter.roundingMode =
                                                                RoundingMode.CEILING
                                                            // Worked example: busbar 200 and breaker 200 gives
                                                            // (240 - 200) * 0.8 = 32. This value is only shown
                                                            // in the message; it is not part of the data that is
                                                            // sent.
                                                            val currentLimit =
                                                                ((busbarRating * 1.2) - serviceBreakerRating) * 0.80
                                                            val finalCurrentLimit =
                                                                decimalFormatter.format(
                                                                    currentLimit
                                                                ).toFloat()
                                                            Timber.i(
                                                                "Option 1 selected -> Service Breaker Rating : %s, Bus Bar Rating : %s,",
                                                                serviceBreakerRating,
                                                                busbarRating
                                                            )
                                                            fragment.showDialog(
                                                                String.format(
                                                                    fragment.getString(
                                                                        R.string.current_limit_with_120_rule_enable_message
                                                                    ), finalCurrentLimit.toString()
                                                                ), pcsSettingData2
                                                            )
                                                        }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // This branch only runs when NEC is unchecked.
                    fragment.requireView()
                        .findViewById<AppCompatCheckBox>(R.id.cbContinuousCurrent).isChecked -> {
                        when {
                            fragment.showError(
                                fragment.requireView()
                                    .findViewById<ConstraintLayout>(R.id.llExportCurrentLimit),
                                fragment.requireView()
                                    .findViewById<AppCompatEditText>(R.id.etExportCurrentLimit)
                            ) -> {
                                showToast(fragment.context, fragment.getString(R.string.pcs__controlled_export_current_limit_not_selected))
                                fragment.showError(
                                    fragment.requireView()
                                        .findViewById<ConstraintLayout>(R.id.llExportCurrentLimit),
                                    fragment.requireView()
                                        .findViewById<AppCompatEditText>(R.id.etExportCurrentLimit),
                                    true
                                )
                            }
                            else -> {
                                // The export limit field is styled on the busbar row's container,
                                // which is hidden in this mode, so the error styling does not
                                // appear on screen.
                                fragment.showError(
                                    fragment.requireView()
                                        .findViewById<ConstraintLayout>(R.id.llBusbarRating),
                                    fragment.requireView()
                                        .findViewById<AppCompatEditText>(R.id.etExportCurrentLimit)
                                )
                                //don't process if any of the value is zero
                                when {
                                    (fragment.requireView()
                                            .findViewById<AppCompatEditText>(R.id.etExportCurrentLimit)).text.toString() == "0" -> {
                                        showToast(fragment.context, fragment.getString(R.string.please_enter_positive_value))
                                        fragment.showError(
                                            fragment.requireView()
                                                .findViewById<ConstraintLayout>(R.id.llExportCurrentLimit),
                                            fragment.requireView()
                                                .findViewById<AppCompatEditText>(R.id.etExportCurrentLimit),
                                            true
                                        )
                                    }
                                    else -> {
                                        if ((fragment.requireView()
                                                .findViewById<AppCompatEditText>(R.id.etExportCurrentLimit)).text?.isNotEmpty()!!) {
                                            fragment.showError(
                                                fragment.requireView()
                                                    .findViewById<ConstraintLayout>(R.id.llExportCurrentLimit),
                                                fragment.requireView()
                                                    .findViewById<AppCompatEditText>(R.id.etExportCurrentLimit)
                                            )
                                        }

                                        // Decimal input is truncated, so "12.9" is sent and shown
                                        // as 12.
                                        val exportCurrentLimit =
                                            (fragment.requireView()
                                                .findViewById<AppCompatEditText>(R.id.etExportCurrentLimit)).text?.toString()
                                                .run {
                                                    fragment.getIntValue(this)
                                                }

                                        val mainPanelCompatibility =
                                            PcsSettingData.MainPanelCompatibility(
                                                enabled = true,
                                                mainLoadPanelBuster = null,
                                                mainServiceBreakerRating = null,
                                                mainPanelRatingUnit = "main_panel_compatibility",
                                                controlledExportCurrentLimit = if (exportCurrentLimit != 0) exportCurrentLimit else null,
                                                id = null,
                                                controlledExportCurrentLimitUnit = true
                                            )

                                        val pcsSetting2 =
                                            MainPanelAvoidanceData(
                                                true,
                                                null,
                                                null,
                                                null,
                                                "main_panel_compatibility",
                                                if (exportCurrentLimit != 0) exportCurrentLimit else null,
                                                true
                                            )

                                        // As on the NEC path, the local save needs a system, but
                                        // the confirmation dialog is shown regardless.
                                        if (fragment.system != null) {
                                            val pcsSetting =
                                                PcsSettingData(
                                                    mainPanelCompatibility = mainPanelCompatibility,
                                                    systemId = fragment.system?.systemId.toString()
                                                )

                                            fragment.pcsSettingData?.enchargeOversubscription?.let {
                                                pcsSetting.enchargeOversubscription =
                                                    it
                                            }

                                            fragment.pcsSettingData?.pvOversubscription?.let {
                                                pcsSetting.pvOversubscription =
                                                    it
                                            }

                                            fragment.updateDatabase(
                                                pcsSetting
                                            )
                                        }

                                        fragment.showDialog(
                                            String.format(
                                                fragment.getString(R.string.current_limit_directly_entered_enable_message),
                                                exportCurrentLimit.toString()
                                            ), pcsSetting2
                                        )

                                        Timber.i(
                                            "Option 2 selected -> Controlled Export Current Limit : %s",
                                            exportCurrentLimit
                                        )
                                    }
                                }
                            }
                        }
                    }
                    else -> showToast(fragment.context, fragment.getString(R.string.please_select_one_of_the_above))
                }
            }
            else -> throw NullPointerException()
        }
    }

    /**
     * An empty or null message and a null context are ignored. Toast errors are printed and
     * swallowed.
     */
    private fun showToast(context: Context?, message: String?) {
        if (context != null) {
            try {
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
