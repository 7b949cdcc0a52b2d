/*
 * Renders the production, consumption and generator rows of MeterSelectionFragment each time the
 * meter map LiveData changes. Each meter's EnStatus is mapped to a Triple of (error highlight,
 * readings shown, status text). That Triple then drives the label colour, the label text, the
 * visibility of the power and info layouts, and the status icon. The generator row appears only
 * when the allowGeneratorAddition gated feature is on. The consumption section also opens or
 * dismisses a reconfigure dialog stored in fragment.alertDialog. After the rows are drawn,
 * per-phase info views are added for meters that are enabled and configured, and checkEnvoyType
 * runs for production and consumption.
 */
package com.dalvaza.installer.view.meter

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.MeterData
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.service.SiteDataManager

class MeterDataObserver(private val fragment: MeterSelectionFragment) : Observer<Map<String,MeterData>?> {
    override fun onChanged(list: Map<String,MeterData>?) {
        // A null map leaves every view as it was.
        list?.let {
            // A missing key gives null, which skips that meter's whole section below.
            val meterDataProduction = it["production"]
            val meterDataConsumption = it["consumption"]
            val preferencesManager = PreferencesManager.getInstance(fragment.context)
            // Generator data is dropped unless the gated flag is exactly true. A null manager or
            // missing flags count as off, and that hides the generator card further down.
            val meterDataGenerator = if (preferencesManager?.abGatedFeatures?.output?.allowGeneratorAddition == true) it["generator"] else null
            // These are declared without values and assigned inside the branches. showDorveRa and
            // showConsumptionMeter are set only when their meter is present.
            val showDorveRa: Boolean
            val showGeneratorMeter: Boolean
            val showConsumptionMeter: Boolean
            //Show production meter detail
            val isPhoneConnected = fragment.meterSelectionViewModel?.isPhoneEnvoyConnected?.value == true
            meterDataProduction?.let { meter ->
                val config = when (meter.status) {
                    EnStatus.NORMAL, EnStatus.ENABLED -> {
                        val show = isPhoneConnected &&
                                (meter.status == EnStatus.DISABLED)
                        // NORMAL reads as the enabled string. ENABLED gets the disabled string
                        // whether or not the phone is connected.
                        val text = when (meter.status) {
                            EnStatus.NORMAL -> fragment.getString(R.string.enabled)
                            else -> if (isPhoneConnected) fragment.getString(R.string.disabled) else fragment.getString(
                                    R.string.disabled
                            )
                        }
                        Triple(show, false, text)
                    }
                    // Only CONFIGURED turns readings on, and its text comes from the status itself
                    // through getText.
                    EnStatus.CONFIGURED -> Triple(
                            false,
                            true,
                            meter.status.getText(fragment.context)
                    )
                    else -> {
                        val disabledText = fragment.getString(R.string.disabled)
                        Triple(true, false, disabledText)
                    }
                }
                showDorveRa = config.first
                // The colour is resolved using the consumption label's context. Lightish red marks
                // the error highlight; otherwise the colour is greyish brown.
                fragment.requireView().findViewById<TextView>(R.id.tvProdConfiguration).setTextColor(
                        ContextCompat.getColor(
                                fragment.requireView().findViewById<TextView>(
                                        R.id.tvConConfiguration
                                ).context,
                                if (showDorveRa) R.color.lightish_red else R.color.greyish_brown
                        )
                )
                // When readings are shown, the label holds the active-power string and uses the na
                // string if activePower is null. Otherwise it holds the status text.
                fragment.requireView().findViewById<TextView>(R.id.tvProdConfiguration).text =
                        if (config.second) {
                            String.format(
                                    fragment.getString(R.string.active_power),
                                    meter.activePower ?: fragment.getString(
                                            R.string.na
                                    )
                            )
                        } else {
                            config.third
                        }
                // The apparent-power line and the per-phase info layout both follow the readings
                // flag through getVisibility.
                fragment.requireView().findViewById<TextView>(R.id.tvProdConfigLifeTime).visibility =
                        fragment.getVisibility(config.second)
                fragment.requireView().findViewById<LinearLayout>(R.id.llDorveRaInfo).visibility =
                        fragment.getVisibility(config.second)
                // The text is filled in even while the line is hidden, so it is ready if the row
                // becomes visible.
                fragment.requireView().findViewById<TextView>(R.id.tvProdConfigLifeTime).text =
                        String.format(
                                fragment.getString(R.string.apparent_power),
                                meter.apparentPower ?: fragment.getString(R.string.na)
                        )
                // The error icon appears when the row is highlighted, or when the meter is not
                // NORMAL and the phone is disconnected. Example: a CONFIGURED meter while
                // disconnected gives !(false || false) = true, so the error icon shows. The same
                // meter while connected gives the success icon.
                fragment.requireView().findViewById<ImageView>(R.id.ivProdErrorIcon)
                        .setImageResource(
                                if (showDorveRa || !(meter.status == EnStatus.NORMAL || isPhoneConnected)) {
                                    R.drawable.ic_error_r_m
                                } else {
                                    R.drawable.ic_success_g
                                }
                        )
                // A configured meter sets the shared SiteDataManager flag. This observer only ever
                // sets it to true and never resets it.
                if (config.second){
                    SiteDataManager.getInstance().showPhaseSelectionDialog = true
                }
            }

            //show consumption meter detail
            meterDataConsumption?.let { meter ->
                val isPhoneConnected = fragment.meterSelectionViewModel?.isPhoneEnvoyConnected?.value == true
                // The consumption row uses the same status mapping as the production row.
                val config = when (meter.status) {

                    EnStatus.ENABLED, EnStatus.NORMAL -> {
                        val show = isPhoneConnected &&
                                (meter.status == EnStatus.DISABLED)
                        val text = when (meter.status) {
                            EnStatus.NORMAL -> fragment.getString(R.string.enabled)
                            else -> if (isPhoneConnected) fragment.getString(R.string.disabled) else fragment.getString(
                                    R.string.disabled
                            )
                        }
                        Triple(show, false, text)
                    }
                    EnStatus.CONFIGURED -> Triple(
                            false,
                            true,
                            meter.status.getText(fragment.context)
                    )
                    else -> {
                        val disabledText = fragment.getString(R.string.disabled)
                        Triple(true, false, disabledText)
                    }
                }
                // This value drives both the label colour and the error icon below.
                showConsumptionMeter = config.first
                fragment.requireView().findViewById<TextView>(R.id.tvConConfiguration).setTextColor(
                        ContextCompat.getColor(
                                fragment.requireView().findViewById<TextView>(
                                        R.id.tvConConfiguration
                                ).context,
                                if (showConsumptionMeter) R.color.lightish_red else R.color.greyish_brown
                        )
                )
                // Same rule as production: active power, or na when activePower is null, while
                // readings are shown; otherwise the status text.
                fragment.requireView().findViewById<TextView>(R.id.tvConConfiguration).text =
                        if (config.second) {
                            String.format(
                                    fragment.getString(R.string.active_power),
                                    meter.activePower ?: fragment.getString(
                                            R.string.na
                                    )
                            )
                        } else {
                            config.third
                        }
                // The apparent-power line and the consumption info layout are visible only when
                // readings are shown.
                fragment.requireView().findViewById<TextView>(R.id.tvConConfigLifetime).visibility =
                        fragment.getVisibility(config.second)
                fragment.requireView().findViewById<LinearLayout>(R.id.llConsumptionMeterInfo).visibility =
                        fragment.getVisibility(config.second)
                fragment.requireView().findViewById<TextView>(R.id.tvConConfigLifetime).text =
                        String.format(
                                fragment.getString(R.string.apparent_power),
                                meter.apparentPower ?: fragment.getString(R.string.na)
                        )
                // The meter location line appears only with readings. A null location shows the na
                // string.
                fragment.requireView().findViewById<TextView>(R.id.tvMeterLocation).visibility =
                        fragment.getVisibility(config.second)
                fragment.requireView().findViewById<TextView>(R.id.tvMeterLocation).text =
                        String.format(
                                fragment.getString(R.string.meter_location_),

                                meter.meterLocation ?: fragment.getString(R.string.na)
                        )

                // The reconfigure prompt is raised only for a configured, load-only consumption
                // meter on an ensemble system. Any other state dismisses an open prompt. A null
                // isLoadOnly or missing system data counts as false.
                if (config.second && meter.isLoadOnly == true && fragment.meterSelectionViewModel?.systemData?.value?.isEnsembleSystem(fragment.context)==true){
                    val message = fragment.getString(R.string.consumption_meter_reconfigure_message)
                    // fromHtml with a flags argument needs API 24 (N), so older devices use the
                    // single-argument form.
                    val spannedMessage: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        Html.fromHtml(message)
                    }
                    // A new dialog is built only when none is stored or the stored one is not
                    // showing, so repeated map updates do not stack prompts.
                    if (fragment.alertDialog == null || fragment.alertDialog?.isShowing != true) {
                        // With setCancelable(false), the Configure and Cancel buttons are the only
                        // ways to close the prompt. alertDialog becomes null when the fragment has
                        // no context.
                        fragment.alertDialog = fragment.context?.let { context ->
                            AlertDialog.Builder(context)
                                .setMessage(spannedMessage)
                                .setPositiveButton(
                                    R.string.configure,
                                    ConsumptionReConfigureClickListener(fragment, spannedMessage)
                                )
                                .setNegativeButton(R.string.cancel,null)
                                .setCancelable(false)
                                .show()
                        }
                    }
                }else{
                    // Does nothing when no prompt has been created.
                    fragment.alertDialog?.dismiss()
                }

                // Uses the same icon rule as the production row.
                fragment.requireView().findViewById<ImageView>(R.id.ivConErrorIcon)
                        .setImageResource(
                                if (showConsumptionMeter || !(meter.status == EnStatus.NORMAL || isPhoneConnected)) {
                                    R.drawable.ic_error_r_m
                                } else {
                                    R.drawable.ic_success_g
                                }
                        )
                // As with production, this sets the shared flag to true only.
                if (config.second){
                    SiteDataManager.getInstance().showPhaseSelectionDialog = true
                }
            }
            // A null generator entry, whether the key is missing or the feature is gated off,
            // hides the whole generator card.
            if (meterDataGenerator != null) {
                fragment.requireView().findViewById<ConstraintLayout>(R.id.clGeneratorMeter).visibility = View.VISIBLE
                // The generator row uses the same status mapping as the other two rows.
                val config = when (meterDataGenerator.status) {
                    EnStatus.NORMAL, EnStatus.ENABLED -> {
                        val show = isPhoneConnected &&
                                (meterDataGenerator.status == EnStatus.DISABLED)
                        val text = when (meterDataGenerator.status) {
                            EnStatus.NORMAL -> fragment.getString(R.string.enabled)
                            else -> if (isPhoneConnected) fragment.getString(R.string.disabled) else fragment.getString(
                                    R.string.disabled
                            )
                        }
                        Triple(show, false, text)
                    }
                    EnStatus.CONFIGURED -> Triple(
                            false,
                            true,
                            meterDataGenerator.status.getText(fragment.context)
                    )
                    else -> {
                        val disabledText = fragment.getString(R.string.disabled)
                        Triple(true, false, disabledText)
                    }
                }
                // The colour follows config.first directly, with no intermediate variable.
                fragment.requireView().findViewById<TextView>(R.id.tvGenConfiguration).setTextColor(
                        ContextCompat.getColor(
                                fragment.requireView().findViewById<TextView>(
                                        R.id.tvConConfiguration
                                ).context,
                                if (config.first) R.color.lightish_red else R.color.greyish_brown
                        )
                )
                // Readings are shown only while the phone is connected. When disconnected, the
                // status text is always used and the apparent-power line is hidden, even for
                // CONFIGURED.
                if (isPhoneConnected) {
                    fragment.requireView().findViewById<TextView>(R.id.tvGenConfiguration).text =
                            if (config.second) {
                                String.format(
                                        fragment.getString(R.string.active_power),
                                        meterDataGenerator.activePower ?: fragment.getString(
                                                R.string.na
                                        )
                                )
                            } else {
                                config.third
                            }
                    fragment.requireView().findViewById<TextView>(R.id.tvGenConfigLifeTime).visibility =
                            fragment.getVisibility(config.second)
                    fragment.requireView().findViewById<TextView>(R.id.tvGenConfigLifeTime).text =
                            String.format(
                                    fragment.getString(R.string.apparent_power),
                                    meterDataGenerator.apparentPower ?: fragment.getString(R.string.na)
                            )
                } else {
                    fragment.requireView().findViewById<TextView>(R.id.tvGenConfiguration).text =
                            config.third
                    fragment.requireView()
                            .findViewById<TextView>(R.id.tvGenConfigLifeTime).visibility = View.GONE
                }

                // The info view needs readings to be shown and an apparentPower that differs from
                // the na string. A null apparentPower also passes the comparison.
                showGeneratorMeter = meterDataGenerator.apparentPower != fragment.getString(R.string.na) && config.second

                // This visibility is set independently of the connection branch above.
                fragment.requireView().findViewById<LinearLayout>(R.id.llGeneratorMeterInfo).visibility =
                        fragment.getVisibility(showGeneratorMeter)

                // Unlike the other rows, the success icon requires ENABLED exactly. NORMAL and
                // CONFIGURED generators show the error icon.
                fragment.requireView().findViewById<ImageView>(R.id.ivGenErrorIcon)
                        .setImageResource(
                                if (!config.first && meterDataGenerator.status == EnStatus.ENABLED) {
                                    R.drawable.ic_success_g
                                } else {
                                    R.drawable.ic_error_r_m
                                }
                        )
            } else {
                fragment.requireView().findViewById<ConstraintLayout>(R.id.clGeneratorMeter).visibility = View.GONE
                // Setting this to false ensures the generator addMeterInfoView call below is
                // skipped.
                showGeneratorMeter = false
            }

            // Per-phase info views are added only for enabled and configured meters. phaseCount
            // defaults to 1 when the meter value is missing.
            if (fragment.meterSelectionViewModel?.isEnabledAndConfigured("production") == true) {
                fragment.addMeterInfoView(
                        fragment.requireView().findViewById<LinearLayout>(R.id.llDorveRaInfo),
                        fragment.meterSelectionViewModel?.dorveRa?.value?.phaseCount
                                ?: 1,
                        "production"
                )
            }
            // checkEnvoyType runs for each meter whether or not it is configured.
            fragment.checkEnvoyType("production")

            if (fragment.meterSelectionViewModel?.isEnabledAndConfigured("consumption") == true) {
                fragment.addMeterInfoView(
                        fragment.requireView().findViewById<LinearLayout>(R.id.llConsumptionMeterInfo),
                        fragment.meterSelectionViewModel?.consumptionMeter?.value?.phaseCount
                                ?: 1,
                        "consumption"
                )
            }
            fragment.checkEnvoyType("consumption")
            if (showGeneratorMeter) {
                // The generator info view is always built with a single phase.
                fragment.addMeterInfoView(
                    fragment.requireView().findViewById<LinearLayout>(R.id.llGeneratorMeterInfo),
                    1,
                    "generator"
                )
            }
        }
    }
}
