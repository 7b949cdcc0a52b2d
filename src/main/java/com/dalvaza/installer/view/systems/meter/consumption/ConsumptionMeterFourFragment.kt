/*
 * Shows one step of the consumption meter setup, where the installer picks how the consumption CT
 * measures load, and writes that choice into the activity-scoped ConsumptionMeterConfigViewModel.
 * onViewCreated first decides whether the site is an ensemble system. initUi then binds the view
 * model and calls updateTheUI, which fills llContainer with one of four layouts: integrator
 * gateway, RoW, an ensemble backup-type radio group, or single-choice load-type rows. The Next
 * button stays disabled until a choice exists. Its click either calls getMeters directly or, for
 * ensemble non-RoW sites, passes through one of two CT confirmation dialogs before gotoNextStep.
 * isFullBackUpSelected and partialSubType are written by the backup radio group and read by those
 * dialogs and by gotoNextStep.
 */
package com.dalvaza.installer.view.systems.meter.consumption

import com.dalvaza.installer.view.meter.ConsumptionMeterConfigActivity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutConsumptionMeterForRowBinding
import com.dalvaza.installer.databinding.LayoutConsumptionMeterFourIgBinding
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment

import timber.log.Timber

/**
 * The fragment is itself the listener for every load-type radio button built in updateTheUI, so
 * onCheckedChanged below handles the single-choice logic for all of them.
 */
class ConsumptionMeterFourFragment : MeterBaseFragment(),
    CompoundButton.OnCheckedChangeListener {
    companion object {
        /**
         * Holds the instance most recently created by newInstance; each call replaces it with a
         * new fragment.
         */
        var mInstance: ConsumptionMeterFourFragment? = null

        /**
         * Always builds a new fragment and stores it in mInstance before returning it, so the
         * returned value is never null despite the nullable type.
         */
        fun newInstance(): ConsumptionMeterFourFragment? {
            mInstance = ConsumptionMeterFourFragment()
            return mInstance
        }
    }

    /**
     * Load-type buttons added by updateTheUI, in insertion order. onCheckedChanged walks this list
     * to leave exactly one button checked, so a button left out of it is not unchecked when
     * another is picked.
     */
    private val radioButtons = ArrayList<AppCompatRadioButton>()
    /**
     * Set in onViewCreated from the same checklist array updateTheUI uses in its non-3P branch, so
     * it equals the number of rows built there; counter is set to the same value.
     */
    private var size = 0
    private var counter = 0
    /**
     * Assigned in initUi from the activity's ViewModelProvider, so it is null until initUi runs,
     * and stays null if the fragment has no activity at that point.
     */
    private var consumptionMeterConfigViewModel: ConsumptionMeterConfigViewModel? = null
    /**
     * Must be set before initUi runs, because updateTheUI picks its layout from it and the Next
     * click handler routes on it.
     */
    private var isEnsembleSystem: Boolean = false
    /**
     * Written only by the rgBackupType listener in initialiseView. If that group is never built
     * (integrator gateway, RoW or non-ensemble sites), gotoNextStep still sends the defaults false
     * and NONE.
     */
    private var isFullBackUpSelected = false
    private var partialSubType = EnsembleDeviceRequest.ConsumptionMonitor.NONE

    /**
     * The layout is inflated without attaching it to container. Every later lookup goes through
     * requireView, so none of the helpers below may run before onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_consuption_meter_one, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Check whether the connected Envoy has an Solrovo (Ensemble system)
        isEnsembleSystem = ((this.activity as? ConsumptionMeterConfigActivity)?.let {
            val meterViewModel = it.consumptionMeterConfigViewModel
            meterViewModel?.isConnectedEnvoyHasSolrovo() ?: false
        }) ?: false

        // Order matters here. isEnsembleSystem must already be set for updateTheUI's branch
        // choice, and shouldHideLoadOnly below receives the view model that initUi assigns, so
        // computing size earlier would pass null.
        initUi()
        // For example, when shouldHideLoadOnly is true, size becomes the length of the load_solar
        // array, which matches the rows built from that same array.
        size = if (MeterUtils.shouldHideLoadOnly(consumptionMeterConfigViewModel)) {
            resources.getStringArray(R.array.consumption_meter_config_checklist_four_load_solar).size
        } else {
            resources.getStringArray(R.array.consumption_meter_config_checklist_four).size
        }
        counter = size
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise it binds the shared view model,
     * wires and disables Next, builds the step content through updateTheUI, and sets up the skip
     * link.
     */
    private fun initUi() {
        activity?.let { it ->
            consumptionMeterConfigViewModel =
                ViewModelProvider(it)[ConsumptionMeterConfigViewModel::class.java]
            requireView().findViewById<LinearLayout>(R.id.btnNext).apply {
                setOnClickListener {
                    // Next is disabled at once so repeated taps cannot start a second dialog or
                    // meter request. Among the dialog paths, only onCancel of the single-envoy
                    // dialog turns it back on in this fragment.
                    requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = false
                    (activity as? ConsumptionMeterConfigActivity)?.let { activity ->
                        activity.nextStepEvent("consumption_next_step_initiated")
                    }
                    // Routing: an integrator gateway goes straight to gotoNextStep; an ensemble
                    // non-RoW site may pass through a CT dialog first; every other site only calls
                    // getMeters and does not push the backup type.
                    if (isIntegratorGateway()) {
                        gotoNextStep()
                    } else {
                        // The comparison with false means a missing site also drops to the
                        // getMeters branch, because isRoWSystem then evaluates to null rather than
                        // false.
                        if (isEnsembleSystem && SiteDataManager.getInstance().site?.isRoWSystem(context) == false) {
                            // The multi-envoy check runs first. For example, 2 envoys and 1
                            // Solrovo with partial BACKUP_SUB_PANEL fail it and fall to the
                            // single-envoy dialog, which only needs a non-empty solroVo.
                            if (shouldShowSecondCTDialogForMultiEnvoy()) {
                                Timber.i("#consumptionMeter: #Cons Step 1 -> showSecondSetOfCTDialog shown")
                                showSecondSetOfCTDialog()
                            } else if (SiteDataManager.getInstance().site?.solroVo?.isNotEmpty() == true) {
                                Timber.i("#consumptionMeter: #Cons Step 1 -> showSecondSetOfCTDialogForSingleEnvoy shown")
                                showSecondSetOfCTDialogForSingleEnvoy()
                            } else {
                                gotoNextStep()
                            }
                        } else {
                            // Unlike gotoNextStep, this path loads meters without calling
                            // updateBackuptType.
                            consumptionMeterConfigViewModel?.getMeters()
                        }
                    }
                }
                // Applied once, while the listener is set up. updateTheUI, which runs next, or a
                // later selection may turn the button back on.
                isEnabled = false
            }
            // Builds the step content. It runs once per view creation and appends to llContainer,
            // so calling it again would add a second copy of the rows.
            updateTheUI()
            val tvEnableMeter = requireView().findViewById<TextView>(R.id.tvEnableMeter)
            // Falls back to GONE when the host is not a ConsumptionMeterConfigActivity. This runs
            // after updateTheUI, so the value set here replaces the GONE that the non-ensemble
            // branch applied.
            tvEnableMeter.visibility = (activity as? ConsumptionMeterConfigActivity)?.let {
                it.getSkipWizardOptionVisibility(tvEnableMeter.context)
            } ?: View.GONE
            // The first tap installs the listener that shows the alert
            tvEnableMeter.setOnClickListener {
                tvEnableMeter.setOnClickListener {
                    (activity as? ConsumptionMeterConfigActivity)?.let { activity -> activity.showAlertDialog() }
                }
            }
        }
    }

    /**
     * Example: 3 envoys, a non-empty solroVo and full backup give true. 1 envoy gives false
     * whatever is selected, and null envoys count as size 0.
     */
    private fun shouldShowSecondCTDialogForMultiEnvoy(): Boolean {
        // True only when there is more than one envoy, at least one Solrovo, and either full
        // backup or the main-service-panel partial type is selected.
        return SiteDataManager.getInstance().site?.envoys.orEmpty().size > 1 &&
                SiteDataManager.getInstance().site?.solroVo?.isNotEmpty() == true &&
                (isFullBackUpSelected || partialSubType == EnsembleDeviceRequest.ConsumptionMonitor.MAIN_SERVICE_PANEL)
    }

    /**
     * Passes the current backup choice to the dialog. Only the positive button is handled here: it
     * runs gotoNextStep and then logs the second_set_consumption_ct event with position Next.
     */
    private fun showSecondSetOfCTDialog() {
        ConsumptionCTConfirmDialogFragment(
            isFullBackUpSelected,
            partialSubType
        ).apply {
            buttonClickListener = (object : ConsumptionCTConfirmDialogFragment.ButtonClickListener {
                override fun onPositiveButtonClicked() {
                    gotoNextStep()
                    DalvazaEventManager.getInstance(this@ConsumptionMeterFourFragment.context)
                        ?.logEvent(
                            "consumption_meter_configuration",
                            DalvazaEventParam(
                                screenName = "second_set_consumption_ct",
                                position = "Next"
                            )
                        )
                }
            })
        }.apply {
            // Shown on the activity's fragment manager with an empty tag, and only while the
            // fragment still has an activity.
            this@ConsumptionMeterFourFragment.activity?.supportFragmentManager?.let {
                show(it, "")
            }
        }
    }

    private fun showSecondSetOfCTDialogForSingleEnvoy() {
        // Asks the yes/no PV question first. Yes opens the same CT confirm dialog as the
        // multi-envoy path, whose positive button calls gotoNextStep without logging. No calls
        // gotoNextStep directly.
        DialogUtils.showTirdPartyNonDalvazaPVYesNoDialog(
            context?.getString(R.string.is_there_any_additional_pv_installer_check),
            this, object : DialogUtils.ThirdPartyNonDalvazaDialogListener {
                override fun onChange(selected: Boolean) {
                    if (selected) {
                        ConsumptionCTConfirmDialogFragment(
                            isFullBackUpSelected,
                            partialSubType
                        ).apply {
                            buttonClickListener = (object : ConsumptionCTConfirmDialogFragment.ButtonClickListener {
                                override fun onPositiveButtonClicked() {
                                    gotoNextStep()
                                }
                            })
                        }.apply {
                            this@ConsumptionMeterFourFragment.activity?.supportFragmentManager?.let { fragmentManager ->
                                show(
                                    fragmentManager,
                                    ""
                                )
                            }
                        }
                    } else gotoNextStep()
                    // Logged after the branch for both answers, so on Yes the event is sent while
                    // the confirm dialog is still open.
                    DalvazaEventManager.getInstance(context)
                        ?.logEvent(
                            "consumption_meter_configuration",
                            DalvazaEventParam(
                                screenName = "third_party_pv_present",
                                position = if (selected) "Yes" else "No"
                            )
                        )
                }

                override fun onCancel() {
                    // Undoes the disable done by the Next click, so the installer can tap Next
                    // again after cancelling.
                    requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = true
                }
            })

    }

    /**
     * Public entry point that also runs from the dialog callbacks. It sends whatever
     * isFullBackUpSelected and partialSubType hold at call time, for example true and NONE after
     * rbFull was checked.
     */
    fun gotoNextStep() {
        consumptionMeterConfigViewModel?.getMeters()
        consumptionMeterConfigViewModel?.updateBackuptType(
            fullBackUpSelected = isFullBackUpSelected,
            partialSubType = partialSubType
        )
    }

    /**
     * Sets the three backup diagrams from MeterUtils using the current site, attaches the group
     * listener, and only then restores the saved choice. Because of that order, the programmatic
     * isChecked calls below fire the listener and fill the fields and images.
     */
    private fun initialiseView(view: View?) {
        view?.let {
            view.findViewById<ImageView>(R.id.ivPartialBackupSolrovo).apply {
                setImageResource(
                    MeterUtils.getImageForPartialHomeBackupOfIqSystemControllerTypeForMainPanel(
                        view.context,
                        SiteDataManager.getInstance().site
                    )
                )
            }
            view.findViewById<ImageView>(R.id.ivPartialBackupUtility).apply {
                setImageResource(
                    MeterUtils.getImageForPartialHomeBackupOfIqSystemControllerTypeForMainBreaker(
                        view.context,
                        SiteDataManager.getInstance().site
                    )
                )
            }
            view.findViewById<ImageView>(R.id.ivWholeHomeBackup).apply {
                setImageResource(
                    MeterUtils.getImageForWholeHomeBackupOfIqSystemControllerType(
                        view.context,
                        SiteDataManager.getInstance().site
                    )
                )
            }
            // Every change hides all three diagrams and then shows the one that matches. rbFull
            // maps to full backup with NONE, rbPartial to BACKUP_SUB_PANEL, and rbPartial2 to
            // MAIN_SERVICE_PANEL.
            view.findViewById<RadioGroup>(R.id.rgBackupType)
                .setOnCheckedChangeListener { _, checkedId ->
                    view.findViewById<ImageView>(R.id.ivPartialBackupSolrovo).apply {
                        visibility = View.GONE
                    }
                    view.findViewById<ImageView>(R.id.ivPartialBackupUtility).apply {
                        visibility = View.GONE
                    }
                    view.findViewById<ImageView>(R.id.ivWholeHomeBackup).apply {
                        visibility = View.GONE
                    }
                    when (checkedId) {
                        R.id.rbFull -> {
                            isFullBackUpSelected = true
                            view.findViewById<ImageView>(R.id.ivWholeHomeBackup).apply {
                                visibility = View.VISIBLE
                            }
                            partialSubType = EnsembleDeviceRequest.ConsumptionMonitor.NONE
                        }

                        R.id.rbPartial -> {
                            isFullBackUpSelected = false
                            view.findViewById<ImageView>(R.id.ivPartialBackupSolrovo).apply {
                                visibility = View.VISIBLE
                            }
                            partialSubType = EnsembleDeviceRequest.ConsumptionMonitor.BACKUP_SUB_PANEL
                        }

                        R.id.rbPartial2 -> {
                            isFullBackUpSelected = false
                            view.findViewById<ImageView>(R.id.ivPartialBackupUtility).apply {
                                visibility = View.VISIBLE
                            }
                            partialSubType =
                                EnsembleDeviceRequest.ConsumptionMonitor.MAIN_SERVICE_PANEL
                        }
                        else -> {}
                    }
                    // Any checked change enables Next, including one caused by restoring saved
                    // data below.
                    requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = true
                }
            // Restore the saved backup type; without any saved data full backup is selected
            var isFullBackup = SiteDataManager.getInstance()
                .site?.solroVo?.getOrNull(0)
                ?.let { it.backupType == EnsembleDeviceRequest.BatteryBackupType.FULL.ordinal }
            // When the first Solrovo entry does not report full backup, the site-level backupType
            // gets the final say.
            if (isFullBackup == false) {
                // Only a false from the first entry is replaced. Example: the entry's backupType
                // is not FULL but the site's backupType is FULL, so the result becomes true and
                // rbFull is checked.
                isFullBackup = SiteDataManager.getInstance()
                    .site?.let { it.backupType == EnsembleDeviceRequest.BatteryBackupType.FULL.ordinal }
            }
            // Null when there is no first Solrovo entry; a null here checks no partial button.
            var consumptionMonitor = SiteDataManager.getInstance()
                .site?.solroVo?.getOrNull(0)?.consumptionMonitor
            // A zero on the first Solrovo entry falls back to the site's partialBackupType.
            if (consumptionMonitor == 0) {
                consumptionMonitor = SiteDataManager.getInstance()
                    .site?.partialBackupType
            }
            // Saved code 1 restores rbPartial2 (MAIN_SERVICE_PANEL) and 2 restores rbPartial
            // (BACKUP_SUB_PANEL). Any other non-zero value, or null, checks nothing and leaves
            // Next as updateTheUI left it, which is enabled.
            if (isFullBackup == false) {
                when (consumptionMonitor) {
                    1 -> {
                        view.findViewById<RadioButton>(R.id.rbPartial2).isChecked = true
                    }
                    2 -> {
                        view.findViewById<RadioButton>(R.id.rbPartial).isChecked = true
                    }
                    // After the fallback above, reaching 0 means both the entry and the site
                    // reported 0. Next is then disabled so the installer must pick a type before
                    // continuing.
                    0 -> {
                        view.findViewById<RadioButton>(R.id.rbPartial).isChecked = false
                        view.findViewById<RadioButton>(R.id.rbPartial2).isChecked = false
                        requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = false
                    }
                }
            } else {
                view.findViewById<RadioButton>(R.id.rbFull).isChecked = true
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateTheUI() {
        // Next is enabled immediately because this layout asks for no choice.
        if (isIntegratorGateway()) {
            val viewBinding = getMeterLocationForIGViewBinding()
            requireView().findViewById<LinearLayout>(R.id.llContainer).addView(viewBinding.root)
            consumptionMeterConfigViewModel?.loadType = Constants.LoadType.NET_CONSUMPTION
            requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = true
        } else if (SiteDataManager.getInstance().site?.isRoWSystem(context) == true) {
            val tvFullBackUpUpdated = requireView().findViewById<TextView>(R.id.tvFullBackUpUpdated)
            if (tvFullBackUpUpdated != null) {
                tvFullBackUpUpdated.visibility = View.GONE
            }
            val viewBinding = getMeterLocationForROWViewBinding()
            initialiseViewForRow(viewBinding)
            requireView().findViewById<LinearLayout>(R.id.llContainer).addView(viewBinding.root)
            consumptionMeterConfigViewModel?.loadType = Constants.LoadType.NET_CONSUMPTION

        } else if (isEnsembleSystem) {
            // The reminder dialog is shown before the layout is built and does not block it. Next
            // is enabled here, though initialiseView may disable it again when the saved partial
            // type is 0.
            displayConsumptionCtLoadSideReminder()
            val btnNext = requireView().findViewById<LinearLayout>(R.id.btnNext)
            btnNext?.isEnabled = true
            val view = getMeterLocationView()
            initialiseView(view)
            requireView().findViewById<LinearLayout>(R.id.llContainer).addView(view)
            consumptionMeterConfigViewModel?.loadType = Constants.LoadType.NET_CONSUMPTION
        } else {
            requireView().findViewById<TextView>(R.id.tvEnableMeter)?.let {
                it.visibility = View.GONE
            }
            // Cleared so that onCheckedChanged only sees the rows built in this call.
            radioButtons.clear()

            // Builds at most two rows from radio_item_3p_supported: load with solar, then load
            // only unless shouldHideLoadOnly is true.
            if (MeterUtils.isEmea3PMeterSupportAvailable(context)) {
                getRadioGroupFor3pSupportedCountries().apply {
                    findViewById<AppCompatRadioButton>(R.id.checkBox).apply {
                        tag = Constants.LoadType.NET_CONSUMPTION
                        // The listener is attached before isChecked is set to true, so the check
                        // fires onCheckedChanged, which sets loadType to NET_CONSUMPTION. The
                        // button is not yet in radioButtons at that moment, so that call's loops
                        // do not touch it.
                        setOnCheckedChangeListener(this@ConsumptionMeterFourFragment)
                        isChecked = true
                        requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = true
                    }

                    findViewById<TextView>(R.id.tvTitle).text =
                        getString(R.string.load_with_solar)
                    findViewById<CardView>(R.id.cv_img_container).findViewById<ImageView>(R.id.ivCtPlacement)
                        .apply {
                            setImageDrawable(
                                this@ConsumptionMeterFourFragment.context?.getDrawable(getPhaseImage(Constants.LoadType.NET_CONSUMPTION))
                            )
                        }
                }.apply {
                    radioButtons.add(findViewById(R.id.checkBox))
                    requireView().findViewById<LinearLayout>(R.id.llContainer).addView(this)
                }

                // Returning here leaves only the load-with-solar row, which matches size computed
                // from the load_solar array.
                if (MeterUtils.shouldHideLoadOnly(consumptionMeterConfigViewModel)) return

                getRadioGroupFor3pSupportedCountries().apply {
                    findViewById<AppCompatRadioButton>(R.id.checkBox).apply {
                        // Unchecked before its listener is attached, so no callback fires while
                        // the row is built.
                        isChecked = false
                        tag = Constants.LoadType.TOTAL_CONSUMPTION
                        setOnCheckedChangeListener(this@ConsumptionMeterFourFragment)
                    }

                    findViewById<TextView>(R.id.tvTitle).text =
                        getString(R.string.load_only)
                    findViewById<CardView>(R.id.cv_img_container).findViewById<ImageView>(R.id.ivCtPlacement)
                        .apply {
                            setImageDrawable(
                                this@ConsumptionMeterFourFragment.context?.getDrawable(getPhaseImage(Constants.LoadType.TOTAL_CONSUMPTION))
                            )
                        }
                }.apply {
                    radioButtons.add(findViewById(R.id.checkBox))
                    requireView().findViewById<LinearLayout>(R.id.llContainer).addView(this)
                }
            } else {
                // Builds one row per array entry. Index 0 gets NET_CONSUMPTION and every later
                // index gets TOTAL_CONSUMPTION; for a two-entry array, row 0 is load with solar
                // and row 1 is load only.
                val contentArray = if (MeterUtils.shouldHideLoadOnly(consumptionMeterConfigViewModel)) {
                    resources.getStringArray(R.array.consumption_meter_config_checklist_four_load_solar)
                } else {
                    resources.getStringArray(R.array.consumption_meter_config_checklist_four)
                }
                for (index in contentArray.indices) {
                    getCheckListView().apply {
                        findViewById<AppCompatRadioButton>(R.id.checkBox).apply {
                            // Unchecking before attaching the listener keeps onCheckedChanged from
                            // running while the row is still untagged.
                            isChecked = false
                            setOnCheckedChangeListener(this@ConsumptionMeterFourFragment)
                        }
                        findViewById<TextView>(R.id.tvTitle).text = contentArray[index]
                        if (index == 0) {
                            findViewById<AppCompatRadioButton>(R.id.checkBox)?.tag =
                                Constants.LoadType.NET_CONSUMPTION
                            findViewById<TextView>(R.id.tvDescription)?.text =
                                resources.getText(R.string.consumption_ct_measurement_includes_solar_production)
                            findViewById<AppCompatImageView>(R.id.ivSolar)?.setImageResource(
                                R.drawable.ic_load_with_solar
                            )

                            if (MeterUtils.shouldHideLoadOnly(
                                    consumptionMeterConfigViewModel
                                )
                            ) {
                                // The tag is set above before this check, which matters because
                                // the check fires onCheckedChanged. That callback casts the tag to
                                // LoadType, sets loadType to NET_CONSUMPTION and enables Next.
                                findViewById<AppCompatRadioButton>(R.id.checkBox).isChecked = true
                            }
                        } else {
                            findViewById<AppCompatRadioButton>(R.id.checkBox)?.tag =
                                Constants.LoadType.TOTAL_CONSUMPTION
                            findViewById<TextView>(R.id.tvDescription)?.text =
                                resources.getText(R.string.consumption_ct_measurement_does_not_include_solar_production)
                            findViewById<AppCompatImageView>(R.id.ivSolar)?.setImageResource(
                                R.drawable.ic_load_only
                            )
                        }
                    }.apply {
                        radioButtons.add(findViewById(R.id.checkBox))
                        requireView().findViewById<LinearLayout>(R.id.llContainer).addView(this)
                    }
                }
            }
        }
    }

    /**
     * Listeners are removed before the other buttons are unchecked, so those unchecks do not
     * re-enter this method. The tapped button is then forced checked and its tag becomes loadType,
     * and the listeners are reattached. Example: with two rows, tapping row 1 unchecks row 0 and
     * sets TOTAL_CONSUMPTION. The cast needs every button using this listener to carry a LoadType
     * tag.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        radioButtons.forEach {
            it.setOnCheckedChangeListener(null)
            it.isChecked = false
        }
        buttonView?.isChecked = true
        consumptionMeterConfigViewModel?.loadType = buttonView?.tag as Constants.LoadType
        radioButtons.forEach {
            it.setOnCheckedChangeListener(this)
        }
        requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = true
    }

    /**
     * This helper and the three below inflate with llContainer as parent so layout params apply,
     * but do not attach the view; callers add it to llContainer themselves.
     */
    private fun getCheckListView(): View {
        return LayoutInflater.from(context).inflate(
            R.layout.item_check_list_consumption_meter_four,
            requireView().findViewById<LinearLayout>(R.id.llContainer),
            false
        )
    }

    private fun getMeterLocationForIGViewBinding(): LayoutConsumptionMeterFourIgBinding {
        return LayoutConsumptionMeterFourIgBinding.inflate(
            LayoutInflater.from(context),
            requireView().findViewById<LinearLayout>(R.id.llContainer),
            false
        )
    }

    private fun getMeterLocationForROWViewBinding(): LayoutConsumptionMeterForRowBinding {
        return LayoutConsumptionMeterForRowBinding.inflate(
            LayoutInflater.from(context),
            requireView().findViewById<LinearLayout>(R.id.llContainer),
            false
        )
    }

    private fun getMeterLocationView(): View {
        return LayoutInflater.from(context).inflate(
            R.layout.layout_consumption_meter_backup_type,
            requireView().findViewById<LinearLayout>(R.id.llContainer),
            false
        )
    }

    private fun getRadioGroupFor3pSupportedCountries(): View {
        return LayoutInflater.from(context).inflate(
            R.layout.radio_item_3p_supported,
            requireView().findViewById<LinearLayout>(R.id.llContainer),
            false
        )
    }

    /**
     * One-phase and three-phase selections each pick a load-with-solar or load-only diagram from
     * loadType. Any other phase, including an unset value, falls back to the single-phase
     * load-with-solar image whatever loadType is; for example, PHASE_THREE with TOTAL_CONSUMPTION
     * gives the three-phase load-only image.
     */
    private fun getPhaseImage(loadType: Constants.LoadType): Int {
        return if (consumptionMeterConfigViewModel?.selectedPhase?.value == MeterEnumData.PhaseType.PHASE_ONE) {
            if (loadType == Constants.LoadType.NET_CONSUMPTION) {
                R.drawable.ic_single_phase_ct_load_with_solar
            } else {
                R.drawable.ic_single_phase_ct_load_only
            }
        } else {
            if (consumptionMeterConfigViewModel?.selectedPhase?.value == MeterEnumData.PhaseType.PHASE_THREE) {
                if (loadType == Constants.LoadType.NET_CONSUMPTION) {
                    R.drawable.ic_three_phase_ct_load_with_solar
                } else {
                    R.drawable.ic_three_phase_ct_load_only
                }
            } else {
                R.drawable.ic_single_phase_ct_load_with_solar
            }
        }
    }

    /**
     * False when the host activity is not a ConsumptionMeterConfigActivity.
     */
    private fun isIntegratorGateway(): Boolean {
        return (activity as? ConsumptionMeterConfigActivity)?.isIntegratorGateway() ?: false
    }

    /**
     * The image and checkbox text depend on whether the connected envoy serial reports L2 or L3
     * batteries with a Solrovo. The checkbox state alone drives Next, so unchecking it disables
     * Next again.
     */
    private fun initialiseViewForRow(view: LayoutConsumptionMeterForRowBinding?) {
        view?.let { row ->
            if (SiteDataManager.getInstance().site
                    ?.isRowSystemWithSolrovoAndL2OrL3Batteries(SiteDataManager.getInstance().getConnectedEnvoySerial()) == true) {
                row.consumptionCTImage.setImageResource(R.drawable.ic_meter_location_for_row_three_phase)
                row.checkBox.text =
                    getString(R.string.wire_the_backuploads_for_row_with_l2_and_l3)
            } else {
                row.consumptionCTImage.setImageResource(R.drawable.ic_meter_location_for_row)
                row.checkBox.text =
                    getString(R.string.wire_the_backuploads_for_row)
            }
            row.checkBox.setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled =
                    isChecked
            }
            // The condition is checked again at tap time, so the enlarged diagram follows the site
            // data as it stands when the icon is tapped.
            row.expandIcon.setOnClickListener {
                val drawableRes =
                    if (SiteDataManager.getInstance().site
                            ?.isRowSystemWithSolrovoAndL2OrL3Batteries(SiteDataManager.getInstance().getConnectedEnvoySerial()) == true
                    ) {
                        R.drawable.ic_meter_location_for_row_three_phase
                    } else {
                        R.drawable.ic_meter_location_for_row
                    }
                DialogUtils.showWiringOfMeterDiagramAlert(
                    this,
                    drawableRes,
                    getString(R.string.meter_location)
                )
            }
        }
    }

    /**
     * Shown only when the site has at least one Solrovo. Cancel logs the choice and leaves the
     * screen through the activity's back press. Confirm only logs and the user stays here.
     */
    private fun displayConsumptionCtLoadSideReminder() {
        var isInstalledWithSolroVo =
            SiteDataManager.getInstance().site?.solroVo.orEmpty().isNotEmpty()

        if (isInstalledWithSolroVo) {
            Timber.i("#consumptionMeter: Displayed CT placement alert in")
            // The dialog is shown with a fixed tag on the activity's fragment manager. Neither
            // button enables or disables Next.
            CTPlacementConfirmationDialog().apply {
                setButtonClickListener(object :
                    CTPlacementConfirmationDialog.ButtonClickListener {
                    // Cancel logs first and then leaves this step through the activity's back
                    // press, which only happens when the host is a ConsumptionMeterConfigActivity.
                    override fun onNegativeButtonClicked() {
                        DalvazaEventManager.getInstance(this@ConsumptionMeterFourFragment.context)
                            ?.logEvent(
                                "consumption_meter_configuration",
                                DalvazaEventParam(
                                    screenName = "ct_placement",
                                    position = "Cancel"
                                )
                            )
                        (this@ConsumptionMeterFourFragment.activity as? ConsumptionMeterConfigActivity)?.onBackPressed()
                    }

                    override fun onPositiveButtonClicked() {
                        DalvazaEventManager.getInstance(this@ConsumptionMeterFourFragment.context)
                            ?.logEvent(
                                "consumption_meter_configuration",
                                DalvazaEventParam(
                                    screenName = "ct_placement",
                                    position = "Confirm"
                                )
                            )
                    }
                })
            }.apply {
                this@ConsumptionMeterFourFragment.activity?.supportFragmentManager?.let { fragmentManager ->
                    show(
                        fragmentManager,
                        "CTPlacementConfirmationDialog"
                    )
                }
            }
        }
    }
}
