package com.dalvaza.installer.view.systems.meter

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.ScanInfo
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class MeterSelectionFragment : Hilt_MeterSelectionFragment(),
    BottomOptionsSheet.BottomOptionsSelected<MeterSelectionFragment.Phase> {

    private var alertDialog: AlertDialog? = null

    private val system: EnSystem?

    private val dataList = ArrayList<Envoy>()

    private lateinit var envoyType: ScanInfo.Mapping

    private var selectedPhase: MeterEnumData.PhaseType? = null

    class Phase(val value: String) : Option() {
        override val title: String
            get() = value
        override val uniqueId: String
            get() = value
    }

    private var forceCheckGuidedWorkFlow: Boolean = false

    /**
     * True for an ensemble system whose connected envoy has ensemble devices, or, with the
     * "ITK_Hide_Expert_mode" gate on, for a consumption meter on an EMEA system whose connected
     * envoy has Encharge. Null system or context yields false for each comparison.
     */
    private fun shouldHideExpertModeForMeters(meterType: String?): Boolean {
        return ((system?.getSystemCategory(context) == SystemCategory.ENSEMBLE && system?.isConnectedEnvoyHasEnsembleDevices(
            SiteDataManager.getInstance().connectedEnvoySerial
        ) == true) ||
                (AbGatingManager.isAbGatedFor(context, "ITK_Hide_Expert_mode") &&
                        MeterUtils.CONSUMPTION == meterType &&
                        system?.isEmeaSystem(context) == true &&
                        system?.isConnectedEnvoyHasEncharge(SiteDataManager.getInstance().connectedEnvoySerial) == true))
    }

    private var showLoaderOnes: Boolean = false



    private fun showConsumptionReConfigureDialog() {
        val message =
            Utility.getHtmlSpan(getString(R.string.consumption_meter_reconfigure_message))
        // Avoids stacking a second dialog over one still showing; a dismissed but non-null dialog
        // is replaced.
        if (alertDialog?.isShowing == false || alertDialog == null) {
            alertDialog = context?.let {
                AlertDialog.Builder(it)
                    .setMessage(message)
                    .setPositiveButton(R.string.configure) { dialog, which ->
                        onConsumptionReConfigureConfirmed(dialog, which)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .setCancelable(false)
                    .show()
            }
            // Logged whenever a new dialog is attempted, even if context was null and no dialog
            // appeared.
            ActivationLogUtils.logInfoPopupEvent(context, message = message.toString())
        }
    }

    private fun onConsumptionReConfigureConfirmed(dialog: DialogInterface?, which: Int) {
        // Reached from the Configure button of the consumption reconfigure dialog; the dialog is
        // dismissed at the end on every branch.
        if (!meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.PRODUCTION) &&
            envoyType.canChangePhase
        ) {
            // Both branches are split on the "ITK_Mandate_Meter_Wizard" gate; with it on, the
            // skip-option check decides between asking the installer and starting the wizard
            // directly.
            if (AbGatingManager.isAbGatedFor(context, "ITK_Mandate_Meter_Wizard")) {
                if (MeterUtils.shouldShowSkipOption(
                        context,
                        MeterUtils.CONSUMPTION
                    )
                ) {
                    // Phase one is preselected so the phase dialog opens with a default choice.
                    selectedPhase = MeterEnumData.PhaseType.PHASE_ONE
                    showPhaseSelectionDialog(MeterUtils.CONSUMPTION)
                } else {
                    // Starts in normal mode with the production meter's phase count; a missing
                    // production meter or phase mode falls back to a count of 1.
                    startConfiguration(
                        MeterUtils.CONSUMPTION,
                        MeterEnumData.MeterEnablingMode.NORMAL,
                        MeterEnumData.PhaseType.from(
                            (SystemHelpers.getDorveRaValue(this) as MeterResponse?)
                                ?.phaseMode?.phaseCount ?: 1
                        )
                    )
                }
            } else {
                selectedPhase = MeterEnumData.PhaseType.PHASE_ONE
                showPhaseSelectionDialog(MeterUtils.CONSUMPTION)
            }
        } else {
            if (AbGatingManager.isAbGatedFor(context, "ITK_Mandate_Meter_Wizard")) {
                if (MeterUtils.shouldShowSkipOption(
                        context,
                        MeterUtils.CONSUMPTION
                    )
                ) {
                    // The offered phase is the maximum the envoy supports for the production
                    // meter, falling back to phase one when that value maps to no phase type.
                    showMeterEnablingDialog(
                        MeterEnumData.PhaseType.from(
                            DeviceUtils.getMaxMeterPhaseForEnvoy(
                                context,
                                (SystemHelpers.getDorveRaValue(this) as MeterResponse?)
                            )
                        ) ?: MeterEnumData.PhaseType.PHASE_ONE,
                        MeterUtils.CONSUMPTION,
                        getString(R.string.consumption_enable_meter)
                    )
                } else {
                    startConfiguration(
                        MeterUtils.CONSUMPTION,
                        MeterEnumData.MeterEnablingMode.NORMAL,
                        MeterEnumData.PhaseType.from(
                            (SystemHelpers.getDorveRaValue(this) as MeterResponse?)
                                ?.phaseMode?.phaseCount ?: 1
                        )
                    )
                }
            } else {
                showMeterEnablingDialog(
                    MeterEnumData.PhaseType.from(
                        DeviceUtils.getMaxMeterPhaseForEnvoy(
                            context,
                            (SystemHelpers.getDorveRaValue(this) as MeterResponse?)
                        )
                    ) ?: MeterEnumData.PhaseType.PHASE_ONE,
                    MeterUtils.CONSUMPTION,
                    getString(R.string.consumption_enable_meter)
                )
            }
            // Logged only on the branch where production is already enabled or the envoy cannot
            // change phase.
            DalvazaEventManager.getInstance(context)?.logEvent(
                "consumption_meter_location",
                DalvazaEventParam(loadServed = "Load with solar")
            )
        }
        dialog?.dismiss()
    }

    private fun showMeterEnablingDialog(
        phase: MeterEnumData.PhaseType,
        meterType: String,
        title: String,
        forceNormalMode: Boolean = false
    ) {
        // A detached fragment or one not on top must not show dialogs or change the phase.
        if (!isAdded || !isFragmentOnTop()) {
            return
        }
        // Both handlers clear alertDialog so the null check further down allows the next dialog to
        // open.
        fun onMeterEnablingNormalClicked(meterType: String, phase: MeterEnumData.PhaseType, view: View) {
            startConfiguration(meterType, MeterEnumData.MeterEnablingMode.NORMAL, phase)
            alertDialog?.dismiss()
            alertDialog = null
        }

        fun onMeterEnablingExpertClicked(meterType: String, phase: MeterEnumData.PhaseType, view: View) {
            startConfiguration(meterType, MeterEnumData.MeterEnablingMode.EXPERT, phase)
            alertDialog?.dismiss()
            alertDialog = null
        }

        // The phase is stored before the early return, so forceNormalMode still records it.
        meterSelectionViewModel.setPhase(meterType, phase)

        // Start configuration immediately if forceNormalMode is true
        if (forceNormalMode) {
            startConfiguration(meterType, MeterEnumData.MeterEnablingMode.NORMAL, phase)
            return
        }

        val view =
            layoutInflater.inflate(R.layout.layout_meter_dialog_title, null)
        view.findViewById<TextView>(R.id.tvTitle)?.text = title
        view.findViewById<TextView>(R.id.tvPhase)?.text =
            String.format(
                getString(R.string.phases),
                MeterUtils.getPhaseText(phase.value)
            )
        view.findViewById<TextView>(R.id.tvPhaseDescription)
            ?.setText(getString(R.string.do_you_want_to_follow_the_wizard_steps_to_enable_the_meter))
        view.findViewById<Button>(R.id.btnYes).visibility = View.VISIBLE
        view.findViewById<AppCompatButton>(R.id.btnNo).visibility = View.VISIBLE
        view.findViewById<Button>(R.id.btnYes).setOnClickListener {
            onMeterEnablingNormalClicked(meterType, phase, it)
        }
        view.findViewById<AppCompatButton>(R.id.btnNo).setOnClickListener {
            onMeterEnablingExpertClicked(meterType, phase, it)
        }
        // The Yes button's text is changed inside this expression: when expert mode is hidden it
        // reads "continue" and the description is gone.
        view.findViewById<TextView>(R.id.tvPhaseDescription)
            .visibility = if (shouldHideExpertModeForMeters(meterType)) {
            view.findViewById<Button>(R.id.btnYes).text =
                getString(R.string._continue)
            View.GONE
        } else View.VISIBLE
        // Hiding the No button removes the expert-mode path, leaving only the wizard.
        view.findViewById<AppCompatButton>(R.id.btnNo).visibility =
            if (shouldHideExpertModeForMeters(
                    meterType
                )
            ) View.GONE else View.VISIBLE


        // Only a null alertDialog lets a new one show; a dialog closed elsewhere without clearing
        // the field blocks later ones.
        if (alertDialog != null) {
            Timber.i("#meterSelection: showMeterEnablingDialog not to be shown as it's visible")
        } else {
            context?.let {
                Timber.i("#meterSelection: " + "showMeterEnablingDialog shown for $meterType")
                // Not cancelable, so the installer must pick normal or expert through the buttons.
                alertDialog = AlertDialog.Builder(it)
                    .setCustomTitle(view)
                    .setCancelable(false)
                    .show()
                ActivationLogUtils.logInfoPopupEvent(
                    context,
                    title,
                    getString(R.string.do_you_want_to_follow_the_wizard_steps_to_enable_the_meter)
                )
            }
        }
    }



    /**
     * The updated flag is ignored; site data is applied only when siteStatus is non-null, then
     * envoy info is fetched using the current guided-workflow force flag.
     */
    private fun onSiteDataUpdated(model: MeterSelectionViewModel, updated: Boolean?) {
        SiteDataManager.getInstance().siteStatus?.let { model.updateSystemData(it) }
        fetchEnvoyInfo(forceCheckGuidedWorkFlow)
    }

    private fun onDorveRaResponse(data: MeterResponse?) {
        // Production re-checks the envoy type only for non-null data, unlike consumption and
        // storage, which re-check on null too.
        data?.let { checkEnvoyType(MeterUtils.PRODUCTION) }
    }
    private fun onConsumptionMeterResponse(data: MeterResponse?) {
        checkEnvoyType(MeterUtils.CONSUMPTION)
    }
    private fun onZalriZoResponse(data: MeterResponse?) {
        checkEnvoyType(MeterUtils.STORAGE_CT)
    }


    private fun onGuidedFlowFlagChanged(model: MeterSelectionViewModel, flag: Boolean?) {
        // Runs at most once per forced check: the force flag is cleared before the DC switch check
        // is launched.
        if (flag == true && forceCheckGuidedWorkFlow) {
            forceCheckGuidedWorkFlow = false
            showLoaderOnes = false
            // Launched in lifecycleScope so the suspend check is cancelled when the fragment is
            // destroyed.
            lifecycleScope.launch {
                model.checkDCSwitchConditions()
            }
        }
    }


    private fun onDorveRaClicked(view: View) {
        Timber.i("#meterSelection: #guidedworkflow Click detected on DorveRa")
        // Clicks are ignored unless canConsiderMeterClick allows them.
        if (canConsiderMeterClick()) onDorveRaSelected()
    }

    private fun onZalriZoClicked(view: View) {
        Timber.i("#meterSelection: #enableGuidedWorkFlow Click detected on ZalriZo")
        if (canConsiderMeterClick()) onZalriZoSelected()
    }

    private fun setUpDefaults() {
        // Every meter starts as disabled until real configuration data replaces the text.
        requireView().findViewById<TextView>(R.id.tvConConfiguration).setText(getString(R.string.disabled))
        requireView().findViewById<TextView>(R.id.tvProdConfiguration).setText(getString(R.string.disabled))
        requireView().findViewById<TextView>(R.id.tvGenConfiguration).setText(getString(R.string.disabled))
        // Appends without clearing, so a second call duplicates the envoys in dataList.
        system?.envoys?.let { dataList.addAll(it) }
    }

}
