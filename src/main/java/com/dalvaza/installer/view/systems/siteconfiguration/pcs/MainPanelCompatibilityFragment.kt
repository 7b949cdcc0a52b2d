/*
 * Drives the screen where an installer picks how the main panel stays within limits: either by
 * entering busbar and service breaker ratings (the NEC path) or by entering a controlled export
 * current limit directly. Settings arrive through newInstance and later through the shared
 * PcsDetailViewModel's pcsSetting LiveData, and updateUi maps them onto two mutually exclusive
 * checkboxes and their input rows. Pressing Done runs onDoneClicked, which validates the inputs
 * and compares them with a current estimate built from the system's inverter and encharge counts,
 * then either warns or calls one of the two save methods. Each save method stores a PcsSettingData
 * locally at once, and only the OK button of the follow-up dialog sends data through the view
 * model and leaves the screen. The companion functions hold the bodies of the click,
 * checked-change and observer callbacks, and each takes the fragment as its first argument.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.pcs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.MainPanelAvoidanceData
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.parseToDouble
import com.dalvaza.installer.utils.extensions.parseToFloat
import com.dalvaza.installer.utils.extensions.parseToFloatOrNull
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import java.math.RoundingMode
import java.text.DecimalFormat
import timber.log.Timber
import app.listeners2.MainPanelCompatibilityClickListener
import app.listeners2.MainPanelCompatibilityCheckedListener
import app.listeners2.MainPanelCompatibilityObserver

/**
 * Instances are made through newInstance, which assigns pcsSettingData and system directly. With
 * no settings, updateUi falls back to defaults, and with no system nothing is stored locally,
 * because both save methods need the system id.
 */
class MainPanelCompatibilityFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated, which runs before onActivityCreated registers the observers that
     * read it.
     */
    private lateinit var pcsDetailViewModel: PcsDetailViewModel
    /**
     * Last known settings, replaced whenever the view model publishes a non-null value. The save
     * methods copy its encharge and PV oversubscription parts into each new record, so saving this
     * screen keeps them.
     */
    private var pcsSettingData: PcsSettingData? = null
    /**
     * Set once per view creation in onViewCreated. It decides whether saves mark the main panel
     * records disabled and whether showDialog sends the combined PV oversubscription request.
     */
    private var isPVOversubscription = false
    /**
     * May be null; then no local save happens and the current estimate in onDoneClicked counts
     * zero devices.
     */
    private var system: EnSystem? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Using requireActivity() as the owner gives every fragment of the same activity one
        // shared view model.
        pcsDetailViewModel = ViewModelProvider(requireActivity()).get(PcsDetailViewModel::class.java)

        // PV oversubscription mode applies only to a known system without an Solrovo that has IQ8
        // PVs. It changes what gets saved and which API call is sent.
        isPVOversubscription = if (system != null && !system!!.isSystemHasSolrovo) {
            system?.hasIQ8Pvs(context) ?: false
        } else {
            false
        }

        // updateUi runs before the checkbox listeners below are attached, so the checkbox states
        // it sets here fire no checked-change handlers. Later calls from onPcsSettingChanged do
        // fire them.
        updateNavigationBar()
        updateUi(pcsSettingData)

        requireView().findViewById<AppCompatImageView>(R.id.tvHeadingHelp)
            .setOnClickListener(MainPanelCompatibilityClickListener(this, 3))
        requireView().findViewById<AppCompatImageView>(R.id.help).setOnClickListener(MainPanelCompatibilityClickListener(this, 2))
        // The handlers for these two boxes keep them in opposite states, so setting either one
        // from code also flips the other.
        requireView().findViewById<AppCompatCheckBox>(R.id.cbNec).setOnCheckedChangeListener(MainPanelCompatibilityCheckedListener(this, 1))
        requireView().findViewById<AppCompatCheckBox>(R.id.cbContinuousCurrent).setOnCheckedChangeListener(MainPanelCompatibilityCheckedListener(this, 0))
        requireView().findViewById<Button>(R.id.btDone)
            .setOnClickListener(MainPanelCompatibilityClickListener(this, 1))
    }

    /**
     * Default state for when no main panel compatibility settings exist: NEC mode, with the busbar
     * and service breaker rows shown. Field text is left as it is.
     */
    fun initUi() {
        requireView().findViewById<AppCompatCheckBox>(R.id.cbNec).isChecked = true
        requireView().findViewById<AppCompatCheckBox>(R.id.cbContinuousCurrent).isChecked = false
        showNecUi(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("MainPanelCompatibilityFragment", "Main Panel Compatibility Screen loaded")

        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are not stacked up when the view is recreated.
        pcsDetailViewModel.apiError.observe(
            viewLifecycleOwner,
            MainPanelCompatibilityObserver(this, 0)
        )

        pcsDetailViewModel.isPhoneEnvoyConnected.observe(
            viewLifecycleOwner,
            MainPanelCompatibilityObserver(this, 1)
        )

        // Each published setting reaches onPcsSettingChanged, which stores it and redraws the
        // form, and this can overwrite what the user has typed.
        pcsDetailViewModel.pcsSetting
            .observe(
                viewLifecycleOwner,
                MainPanelCompatibilityObserver(this, 2)
            )
        // The system, when there is one, is handed to the view model before fetchEnvoyData runs.
        // The fetch is started on every view creation.
        this.system?.let {
            pcsDetailViewModel.updateSystemData(it)
        }
        pcsDetailViewModel.fetchEnvoyData()
    }

    /**
     * Refetches on every connectivity callback, whether the connection came up or went down, and
     * for any tag.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        pcsDetailViewModel.fetchEnvoyData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching; the fragment manager adds the returned view to container.
        return inflater.inflate(R.layout.fragment_main_panel_compatibility, container, false)
    }

    private fun updateNavigationBar() {
        requireView().findViewById<EnToolbar>(R.id.tbMainPanelCompatibility).apply {
            setHeaderAttributes(false)
            addHeaderTitles(getString(R.string.main_panel_upgrade_avoidance))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener(MainPanelCompatibilityClickListener(this@MainPanelCompatibilityFragment, 0))
        }
    }

    private fun updateUi(data: PcsSettingData?) {
        // The Done label is set before the early return below, so it is applied even when defaults
        // are shown.
        requireView().findViewById<Button>(R.id.btDone).text = getString(R.string.enable_export_limiting)
        Timber.i("PCS Improvements: Data updateUi $data")
        // Falls back to initUi when data, its mainPanelCompatibility or that object's enabled flag
        // is null. An enabled value of false is not null, so such settings are still drawn below.
        data?.mainPanelCompatibility?.enabled ?: run {
            initUi()
            return
        }

        // Cannot be null after the check above; this only gives a non-null local.
        val mainPanelCompatibility = data.mainPanelCompatibility ?: return
        // A stored maxBackFeed selects the direct export limit mode. Without one the NEC mode is
        // shown, even if both ratings are null too.
        if (mainPanelCompatibility.maxBackFeed != null) {
            requireView().findViewById<AppCompatCheckBox>(R.id.cbContinuousCurrent).isChecked = true
            requireView().findViewById<AppCompatCheckBox>(R.id.cbNec).isChecked = false
            showPcsContinuousCurrentUi(true)
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.cbContinuousCurrent).isChecked = false
            requireView().findViewById<AppCompatCheckBox>(R.id.cbNec).isChecked = true
            showNecUi(true)
        }
        // Null values clear their field, so no stale numbers remain. All three fields are filled
        // whichever mode is visible.
        requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)?.setText(mainPanelCompatibility.mainLoadPanelBuster?.toString() ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)?.setText(mainPanelCompatibility.mainServiceBreakerRating?.toString() ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.etExportCurrentLimit)?.setText(mainPanelCompatibility.maxBackFeed?.toString() ?: "")
    }

    private fun updateDatabase(data: PcsSettingData) {
        Timber.i("PCS Improvements: Updating database in MPU  $data")
        // Both save methods reach this only inside their system id check, so the id passed here is
        // non-null in practice.
        pcsDetailViewModel.createOrUpdateSystemLocally(data, system?.systemId)
    }

    /**
     * showNecUi and showPcsContinuousCurrentUi call each other only with true, so the mutual calls
     * end after one step. Passing false here ends with the export limit row and help icon visible
     * and both rating rows hidden.
     */
    private fun showNecUi(toShow: Boolean) {
        if (toShow) {
            requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.llExportCurrentLimit).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.help).visibility = View.GONE
        } else {
            showPcsContinuousCurrentUi(true)
            requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating).visibility = View.GONE
        }
    }

    /**
     * Passing false shows the NEC rows and hides the export limit row and help icon, the reverse
     * of true.
     */
    private fun showPcsContinuousCurrentUi(toShow: Boolean) {
        if (toShow) {
            requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.llExportCurrentLimit).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.help).visibility = View.VISIBLE
        } else {
            showNecUi(true)
            requireView().findViewById<ConstraintLayout>(R.id.llExportCurrentLimit).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.help).visibility = View.GONE
        }
    }

    /**
     * Shown when the service breaker rating is above the busbar rating. OK only dismisses it and
     * leaves the entered values for correction.
     */
    private fun showMCBErrorDialog() {
        DialogUtils.displayConfirmation(requireActivity(), getString(R.string.main_service_error),
            DialogInterface.OnClickListener { dialog, which -> dismissMcbError(dialog, which) }, null, getString(R.string.error), getString(R.string.ok), null, null, null, true, false)
    }

    /**
     * Returns a Double despite its name. The text goes through Float first, so the value has a
     * float's precision. A null string, or a null from parseToFloatOrNull, gives 0.0.
     */
    private fun getIntValue(value: String?) = value?.parseToFloatOrNull()?.toDouble() ?: 0.0

    /**
     * Sets a row's background and returns whether the field's trimmed text is empty.
     * overrideErrorCheck wins and always gives the normal background; otherwise empty text or
     * forceError gives the error background and moves focus to the field. The result ignores both
     * flags, so a forced error on a filled field still returns false. Without a context the
     * backgrounds stay unchanged, but the result is the same.
     */
    private fun showError(
        textInputLayout: View,
        editText: AppCompatEditText,
        forceError: Boolean = false,
        overrideErrorCheck: Boolean = false
    ): Boolean {
        val isEmpty = editText.text.toString().trim().isEmpty()
        context?.let {
            if (overrideErrorCheck) {
                textInputLayout.setBackground(ContextCompat.getDrawable(it, R.drawable.selector_login_edit_text))
            } else if (isEmpty || forceError) {
                textInputLayout.setBackground(ContextCompat.getDrawable(it, R.drawable.shape_edit_text_error))
                editText.requestFocus()
            } else {
                textInputLayout.setBackground(ContextCompat.getDrawable(it, R.drawable.selector_login_edit_text))
            }
        }
        return isEmpty
    }

    /**
     * Builds the record later passed to the view model's send calls. A rating of exactly 0.0
     * becomes null, so a zero or unparsable entry goes out as absent. The fixed nulls and the type
     * string are the same on every call.
     */
    private fun getMainPanelAvoidanceData(
        override: Boolean,
        busBarRating: Double? = null,
        serviceBreakerRating: Double? = null,
        controlledExportCurrentLimit: Double? = null
    ) = MainPanelAvoidanceData(
        true,
        if (busBarRating == 0.0) null else busBarRating,
        if (serviceBreakerRating == 0.0) null else serviceBreakerRating,
        null,
        null,
        "main_panel_compatibility",
        controlledExportCurrentLimit,
        override
    )

    /**
     * Takes the same inputs as getMainPanelAvoidanceData but builds the nested record stored in
     * PcsSettingData. The save methods build both from the same arguments, so the stored copy
     * matches what showDialog sends.
     */
    private fun getMainPanelCompatibilityData(
        override: Boolean,
        busBarRating: Double? = null,
        serviceBreakerRating: Double? = null,
        controlledExportCurrentLimit: Double? = null
    ) = PcsSettingData.MainPanelCompatibility(
        true,
        if (busBarRating == 0.0) null else busBarRating,
        if (serviceBreakerRating == 0.0) null else serviceBreakerRating,
        null,
        null,
        "main_panel_compatibility",
        null,
        null,
        controlledExportCurrentLimit,
        override,
        null
    )

    /**
     * NEC path save. current is the warning value computed in onDoneClicked and appears only in
     * the dialog text. Both records get override false and no export current limit.
     */
    private fun saveDetailsForNec120(
        busBarRating: Double,
        serviceBreakerRating: Double,
        current: Float,
        isPVOversubscription: Boolean
    ) {
        val mainPanelCompatibilityData = getMainPanelCompatibilityData(false, busBarRating, serviceBreakerRating)
        val mainPanelAvoidanceData = getMainPanelAvoidanceData(false, busBarRating, serviceBreakerRating)
        // CEILING with two decimals rounds up any further digits: a raw 40.001 becomes 40.01.
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.CEILING
        // The PV oversubscription value is 1.2 times the busbar rating minus the breaker rating:
        // busbar 200 and breaker 200 give 240 - 200 = 40. It is stored or sent only when
        // isPVOversubscription is true.
        val pvOversubscription =
            PcsSettingData.PvOversubscription(
                true,
                null,
                df.format((1.2 * busBarRating) - serviceBreakerRating).parseToDouble(),
                "pv_oversubscription"
            )

        // Without a system id nothing is stored locally, but the dialog below still appears and
        // its OK still sends. The enabled flags are cleared only inside this block, so with no id
        // the avoidance record passed to showDialog keeps its initial value.
        system?.systemId?.let {
            // The new record, keyed by the system id, starts empty. Copying the encharge and PV
            // parts from the current settings keeps them from being dropped when this record is
            // stored.
            val pcsData = PcsSettingData(serialNumber = it.toString())
            pcsSettingData?.enchargeOversubscription?.let { pd -> pcsData.enchargeOversubscription = pd }
            pcsSettingData?.pvOversubscription?.let { pd -> pcsData.pvOversubscription = pd }
            // In PV oversubscription mode the main panel records are kept but marked disabled, and
            // the newly computed PV oversubscription replaces the copied one.
            if (isPVOversubscription) {
                mainPanelCompatibilityData.enabled = false
                pcsData.mainPanelCompatibility = mainPanelCompatibilityData
                mainPanelAvoidanceData.enabled = false
                pcsData.pvOversubscription = pvOversubscription
            } else {
                pcsData.mainPanelCompatibility = mainPanelCompatibilityData
                pcsSettingData?.pvOversubscription?.let { pd -> pcsData.pvOversubscription = pd }
            }
            updateDatabase(pcsData)
        }

        Timber.i(
            "Option 1 selected -> Service Breaker Rating : %s, Bus Bar Rating : %s,", serviceBreakerRating,
            busBarRating
        )
        Timber.i(
            "PCS Improvements: Saving saveDetailsForNec120 isPVOversubscription: $isPVOversubscription" +
                "   mainPanelAvoidanceData: $mainPanelAvoidanceData mainPanelCompatibility: $mainPanelCompatibilityData"
        )
        // The dialog opens after the local save; the network request happens only when its OK is
        // pressed.
        showDialog(
            String.format(
                getString(R.string.current_limit_with_120_rule_enable_message),
                current.toString()
            ),
            mainPanelAvoidanceData,
            pvOversubscription
        )
    }

    /**
     * Direct export limit save, also used by the Continue button of show120DialogReactiveCurrent.
     * Both records get override true and null ratings, and the limit is stored both as the export
     * current limit and as the PV oversubscription value.
     */
    private fun saveDetailsForPcsContinuousCurrent(
        controlledExportCurrentLimit: Double,
        overrideMessage: String? = null,
        isPVOversubscription: Boolean
    ) {
        val mainPanelCompatibilityData = getMainPanelCompatibilityData(true, null, null, controlledExportCurrentLimit)
        val mainPanelAvoidanceData = getMainPanelAvoidanceData(true, null, null, controlledExportCurrentLimit)
        val pvOversubscription =
            PcsSettingData.PvOversubscription(
                true,
                null,
                controlledExportCurrentLimit,
                "pv_oversubscription"
            )

        system?.systemId?.let {
            // Unlike the NEC save, the existing PV oversubscription is copied only in the non-PV
            // branch, because the PV branch replaces it in any case.
            val pcsData = PcsSettingData(serialNumber = it.toString())
            pcsSettingData?.enchargeOversubscription?.let { pd -> pcsData.enchargeOversubscription = pd }
            if (isPVOversubscription) {
                mainPanelCompatibilityData.enabled = false
                pcsData.mainPanelCompatibility = mainPanelCompatibilityData
                mainPanelAvoidanceData.enabled = false
                pcsData.pvOversubscription = pvOversubscription
            } else {
                pcsData.mainPanelCompatibility = mainPanelCompatibilityData
                pcsSettingData?.pvOversubscription?.let { pd -> pcsData.pvOversubscription = pd }
            }
            updateDatabase(pcsData)
        }

        // overrideMessage must be a format string with one placeholder for the limit. The Continue
        // path passes the 120 rule message here.
        if (overrideMessage != null)
            showDialog(
                String.format(
                    overrideMessage,
                    controlledExportCurrentLimit.toString()
                ),
                mainPanelAvoidanceData,
                pvOversubscription
            )
        else
            showDialog(
                String.format(
                    getString(R.string.current_limit_directly_entered_enable_message),
                    controlledExportCurrentLimit.toString()
                ),
                mainPanelAvoidanceData,
                pvOversubscription
            )
        Timber.i(
            "PCS Improvements: Saving saveDetailsForPcsContinuousCurrent isPVOversubscription: $isPVOversubscription" +
                "   mainPanelAvoidanceData: $mainPanelAvoidanceData mainPanelCompatibility: $mainPanelCompatibilityData"
        )
        Timber.i("Option 2 selected -> Controlled Export Current Limit : %s", controlledExportCurrentLimit)
    }

    private fun dismissMcbError(di: DialogInterface?, which: Int) {
        // Only dismisses the dialog.
        di?.dismiss()
    }

    /**
     * Warning shown on the NEC path when the estimated current exceeds the 120 rule warning value.
     * Continue switches to a direct export limit save, with reactiveCurrent (the rounded-up
     * estimate) as the limit. No callback is given for cancel, so nothing is saved from that
     * button.
     */
    fun show120DialogReactiveCurrent(message: String, reactiveCurrent: Double) {
        DialogUtils.showBasicYesNoDialog(
            context,
            false,
            message = message,
            btnYesText = getString(R.string._continue),
            btnNoText = getString(R.string.cancel),
            okCallback = {
                saveDetailsForPcsContinuousCurrent(
                    reactiveCurrent,
                    isPVOversubscription = isPVOversubscription,
                    overrideMessage = getString(R.string.current_limit_with_120_rule_enable_message)
                )
            })
    }

    /**
     * Final confirmation for both save paths. Its OK sends the data: in PV oversubscription mode
     * one combined request with the PV record, the system id, true and the avoidance record;
     * otherwise only the avoidance record. It then leaves the screen through onBackPressed without
     * waiting for the request.
     */
    fun showDialog(
        message: String,
        mainPanelAvoidanceData: MainPanelAvoidanceData,
        pvOversubscriptionData: PcsSettingData.PvOversubscription
    ) {
        DialogUtils.showBasicYesNoDialog(
            context,
            false,
            message = message,
            btnYesText = getString(R.string.ok_got_it),
            okCallback = {
                if (isPVOversubscription)
                    pcsDetailViewModel.sendPvOversubscriptionAndMPUCompatible(
                        pvOversubscriptionData,
                        system?.systemId,
                        true,
                        mainPanelAvoidanceData
                    )
                else
                    pcsDetailViewModel.sendMainPanelCompatible(mainPanelAvoidanceData, system?.systemId)
                activity?.onBackPressed()
            })
    }

    /**
     * Informational only: it shows the message with a single button and saves nothing, so the user
     * stays on the form to change the limit.
     */
    fun showPcsContinuousCurrentDialogReactiveCurrent(message: String, reactiveCurrent: Double, current: Double) {
        DialogUtils.showBasicYesNoDialog(
            context,
            message = message,
            btnYesText = getString(R.string.ok_got_it)
        )
    }

    companion object {
        /**
         * Assigns the fields directly on the new instance; either one may be null.
         */
        fun newInstance(pcsSettingData: PcsSettingData?, system: EnSystem?) =
            MainPanelCompatibilityFragment().also {
                it.pcsSettingData = pcsSettingData
                it.system = system
            }

        /**
         * Handles the click event when navigation back button is clicked
         */
        @JvmStatic fun onNavigationBackClicked(fragment: MainPanelCompatibilityFragment, view: View) {
            fragment.activity?.onBackPressed()
        }

        /**
         * Follow observer implementation for connection state changes
         */
        @JvmStatic fun onConnectionStatusChanged(fragment: MainPanelCompatibilityFragment, isConnected: Boolean) {
            // Updates the connection ribbon with each value of isPhoneEnvoyConnected.
            fragment.requireView().findViewById<ConnectionRibbonView>(R.id.connectionRibbonView).updateStatus(isConnected)
        }

        /**
         * Follow observer implementation for PCS setting value changed
         */
        @JvmStatic fun onPcsSettingChanged(fragment: MainPanelCompatibilityFragment, pcsSettingData: PcsSettingData?) {
            // Null values are ignored, so the last settings and the form stay as they were.
            pcsSettingData?.let {
                // Stored before updateUi, so later saves copy the newest encharge and PV parts.
                fragment.pcsSettingData = it
                // The listeners are attached by now, so checkbox changes made by updateUi also run
                // onNecChecked and onContinuousCurrentChecked. The visible rows end up the same.
                fragment.updateUi(it)
            }
        }

        /**
         * Follow observer implementation for api errors for "pv", "encharge", "mpu".
         */
        @JvmStatic fun onApiErrorChanged(fragment: MainPanelCompatibilityFragment, apiError: String?) {
            // Every non-null error code opens a dialog. A code other than the three below still
            // opens one, with only the OK button set.
            apiError?.let {
                val dialog = ErrorDialogFragment()
                when (it) {
                    "pv" -> {
                        dialog.mTitle = fragment.getString(R.string.pv_oversubscription)
                        dialog.mDescription = fragment.getString(R.string.unable_to_update_pv)
                    }
                    "encharge" -> {
                        dialog.mTitle = fragment.getString(R.string.encharge_oversubscription)
                        dialog.mDescription = fragment.getString(R.string.unable_to_update_encharge)
                    }
                    "mpu" -> {
                        dialog.mTitle = fragment.getString(R.string.main_panel_upgrade_avoidance)
                        dialog.mDescription = fragment.getString(R.string.unable_to_update_main_panel_upgrade_avoidance)
                    }
                }
                dialog.mPositiveButton = fragment.getString(R.string.ok)
                dialog.mPositiveButtonColor = R.color.dusty_orange
                // Every error dialog uses this same tag.
                DialogUtils.launchDialog(dialog, fragment.activity?.supportFragmentManager,
                    "MainPanelCompatibilityFragment")
            }
        }

        /**
         * Handles the click event when NEC checkbox is clicked
         */
        @JvmStatic fun onNecChecked(fragment: MainPanelCompatibilityFragment, buttonView: CompoundButton, isChecked: Boolean) {
            // Setting the other box fires its handler, which sets this box to the value it already
            // has, so the chain stops there. Tapping NEC off checks continuous current, whose
            // handler shows the export limit row; then showNecUi(false) shows the same layout.
            fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbContinuousCurrent).isChecked = isChecked.not()
            fragment.showNecUi(isChecked)
        }

        /**
         * Handles the click event when continuous current checkbox is clicked
         */
        @JvmStatic fun onContinuousCurrentChecked(fragment: MainPanelCompatibilityFragment, buttonView: CompoundButton, isChecked: Boolean) {
            // Mirror of onNecChecked. Together the two handlers leave exactly one box checked
            // after any tap on either box.
            fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbNec).isChecked = isChecked.not()
            fragment.showPcsContinuousCurrentUi(isChecked)
        }

        /**
         * Handles the click event when export limit help is clicked
         */
        @JvmStatic fun onExportLimitHelpClicked(fragment: MainPanelCompatibilityFragment, view: View) {
            // Opens a one-button help dialog; nothing on the form changes.
            DialogUtils.showBasicYesNoDialog(
                fragment.context,
                false,
                title = fragment.context?.getString(R.string.pcs_controlled_export_current_limit),
                message = fragment.context?.getString(R.string.pcs_controlled_export_current_limit_help_popup_desc),
                btnYesText = fragment.context?.getString(R.string.ok_got_it)
            )
        }

        /**
         * Handles the click event when heading help is clicked
         */
        @JvmStatic fun onHeadingHelpClicked(fragment: MainPanelCompatibilityFragment, view: View) {
            // Opens a one-button help dialog; nothing on the form changes.
            DialogUtils.showBasicYesNoDialog(
                fragment.context,
                false,
                message = fragment.context?.getString(R.string.pcs_heading_help_popup_desc),
                btnYesText = fragment.context?.getString(R.string.ok)
            )
        }

        /**
         * Handles the click event when done button is clicked
         */
        @JvmStatic fun onDoneClicked(fragment: MainPanelCompatibilityFragment, view: View) {
            Timber.i("Main Panel Compatibility Done")
            // Estimated current from device counts: 0.098 per inverter plus 0.416 per encharge,
            // rounded up to two decimals. For example, 20 inverters and 2 encharges give 1.96 +
            // 0.832 = 2.792, written as 2.8. With no system the estimate is 0.
            val df = DecimalFormat("#.##")
            df.roundingMode = RoundingMode.CEILING
            val controlledExportCurrentLimit = df.format(
                (fragment.system?.inverters?.size ?: 0).let { it * 0.098 } +
                    (fragment.system?.encharges?.size ?: 0).let { it * 0.416 }
            ).parseToFloat()
            // NEC path. The checks run in this order: both fields empty, busbar empty, breaker
            // empty, a literal zero in either field, breaker above busbar, and then the estimate
            // against the warning value.
            if (fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbNec).isChecked) {
                // && stops at the first filled field, so this branch runs only when both are
                // empty. It then forces the error look on both rows.
                if (fragment.showError(
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating),
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)
                    ) && fragment.showError(
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating),
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)
                    )
                ) {
                    Utility.showToast(
                        fragment.context,
                        fragment.getString(R.string.pcs_export_limiting_no_option_selected_updated)
                    )
                    fragment.showError(
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating),
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating),
                        true
                    )
                    fragment.showError(
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating),
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating),
                        true
                    )
                    ActivationLogUtils.logPcsFailureEvent(
                        fragment.context,
                        "pcs_mandatory_values_not_entered"
                    )
                    return
                }
                // Redraws both rows: empty ones get the error background and filled ones the
                // normal one.
                fragment.showError(
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating),
                    fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)
                )
                fragment.showError(
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating),
                    fragment.requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)
                )

                // The busbar is checked before the breaker, and at most one of them can still be
                // empty here, so only that field's message appears.
                if (fragment.showError(
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating),
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)
                    )
                ) {
                    Utility.showToast(
                        fragment.context,
                        fragment.getString(R.string.please_enter_main_load_panel_busbar_rating)
                    )
                    ActivationLogUtils.logPcsFailureEvent(
                        fragment.context,
                        "pcs_mandatory_values_not_entered"
                    )
                    return
                } else if (fragment.showError(
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating),
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)
                    )
                ) {
                    Utility.showToast(
                        fragment.context,
                        fragment.getString(R.string.please_enter_main_service_breaker_rating)
                    )
                    ActivationLogUtils.logPcsFailureEvent(
                        fragment.context,
                        "pcs_mandatory_values_not_entered"
                    )
                    return
                }
                // Both fields are filled at this point, so the error look is cleared on both.
                fragment.showError(
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating),
                    fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating),
                    overrideErrorCheck = true
                )
                fragment.showError(
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating),
                    fragment.requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating),
                    overrideErrorCheck = true
                )
                // Only the exact text "0" is rejected; text such as "0.0" passes here and is read
                // as 0.0 below.
                if (fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating).text.toString() == "0") {
                    Utility.showToast(fragment.context, fragment.getString(R.string.please_enter_positive_value))
                    fragment.showError(
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating),
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating),
                        true
                    )
                    ActivationLogUtils.logPcsFailureEvent(
                        fragment.context,
                        "pcs_invalid_values_entered",
                        busbarRating = fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)?.text?.toString(),
                        serviceBreakRating = fragment.requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)?.text?.toString()
                    )
                    return
                } else if (fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating).text?.isNotEmpty() == true) {
                    fragment.showError(
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating),
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)
                    )
                }
                // Same exact-zero check for the service breaker field.
                if (fragment.requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating).text.toString() == "0") {
                    Utility.showToast(fragment.context, fragment.getString(R.string.please_enter_positive_value))
                    fragment.showError(
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating),
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating),
                        true
                    )
                    ActivationLogUtils.logPcsFailureEvent(
                        fragment.context,
                        "pcs_invalid_values_entered",
                        busbarRating = fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)?.text?.toString(),
                        serviceBreakRating = fragment.requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)?.text?.toString()
                    )
                    return
                } else if (fragment.requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating).text?.isNotEmpty() == true) {
                    fragment.showError(
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating),
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)
                    )
                }

                // Both values go through getIntValue, so text that does not parse becomes 0.0.
                val serviceBreakerRating =
                    fragment.getIntValue(fragment.requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating).text?.toString())
                val busbarRating =
                    fragment.getIntValue(fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating).text?.toString())
                // The zero checks let a value read as 0.0 skip this comparison. Busbar 100 with
                // breaker 125 opens the error dialog; busbar 125 with breaker 100 continues.
                if (serviceBreakerRating > busbarRating && serviceBreakerRating != 0.0 && busbarRating != 0.0) {
                    fragment.showMCBErrorDialog()
                    ActivationLogUtils.logPcsFailureEvent(
                        fragment.context,
                        "pcs_service_rating_greater",
                        busbarRating = fragment.requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)?.text?.toString(),
                        serviceBreakRating = fragment.requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)?.text?.toString()
                    )
                    return
                }
                // The warning value is 80 percent of the 120 rule headroom, rounded up to two
                // decimals: busbar 200 and breaker 200 give (240 - 200) * 0.8 = 32.
                val reactiveCurrentWarningValue =
                    df.format(((1.2 * busbarRating) - serviceBreakerRating) * 0.8).parseToFloat()

                // An estimate above the warning value opens the Continue/Cancel dialog instead of
                // saving. An estimate of 2.8 against a warning value of 2.5 shows 3 and 2.5, and
                // Continue would use 3.0 as the export limit. An estimate of 2.8 against 32 goes
                // straight to the NEC save.
                if (controlledExportCurrentLimit > reactiveCurrentWarningValue) {
                    fragment.show120DialogReactiveCurrent(
                        String.format(
                            fragment.getString(R.string.reactive_current_warning_current_limit_with_120_rule),
                            Math.ceil(controlledExportCurrentLimit.toDouble()).toFloat().toInt().toString(),
                            reactiveCurrentWarningValue.toString()
                        ),
                        Math.ceil(controlledExportCurrentLimit.toDouble()).toFloat().toDouble()
                    )
                    // The failure is logged as soon as the warning opens, even if the user then
                    // presses Continue.
                    ActivationLogUtils.logPcsFailureEvent(
                        fragment.context,
                        "pcs_cannot_limit_reactive_current",
                        reactiveCurrent = controlledExportCurrentLimit.toString(),
                        serviceBreakRating = serviceBreakerRating.toString(),
                        busbarRating = busbarRating.toString()
                    )
                } else {
                    // The warning value, not the estimate, is passed on for the dialog text.
                    fragment.saveDetailsForNec120(busbarRating, serviceBreakerRating, reactiveCurrentWarningValue, fragment.isPVOversubscription)
                }
            } else if (fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbContinuousCurrent).isChecked) {
                // Direct export limit path. An empty field shows a toast, is logged, gets the
                // forced error look and stops here.
                if (fragment.showError(
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llExportCurrentLimit),
                        fragment.requireView().findViewById(R.id.etExportCurrentLimit)
                    )
                ) {
                    Utility.showToast(
                        fragment.context,
                        fragment.getString(R.string.pcs__controlled_export_current_limit_not_selected)
                    )
                    ActivationLogUtils.logPcsFailureEvent(
                        fragment.context,
                        "pcs_mandatory_values_not_entered"
                    )
                    fragment.showError(
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llExportCurrentLimit),
                        fragment.requireView().findViewById(R.id.etExportCurrentLimit),
                        true
                    )
                    return
                } else {
                    fragment.showError(
                        fragment.requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating),
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.etExportCurrentLimit)
                    )
                    // Text that does not parse as a number counts as 0. Empty
                    // text never reaches here because the empty check above returns first.
                    if (fragment.getIntValue(fragment.requireView().findViewById<AppCompatEditText>(R.id.etExportCurrentLimit).text.toString()) < 0) {
                        // Only a negative limit is rejected here; zero passes.
                        Utility.showToast(
                            fragment.context,
                            fragment.getString(R.string.cannot_enter_a_value_less_than_0)
                        )
                        fragment.showError(
                            fragment.requireView().findViewById<ConstraintLayout>(R.id.llExportCurrentLimit),
                            fragment.requireView().findViewById(R.id.etExportCurrentLimit),
                            true
                        )
                        ActivationLogUtils.logPcsFailureEvent(
                            fragment.context,
                            "pcs_invalid_values_entered",
                            reactiveCurrent = fragment.requireView().findViewById<AppCompatEditText>(R.id.etExportCurrentLimit).text.toString()
                        )
                        return
                    } else {
                        // Clears the error look on the filled export limit row.
                        if (fragment.requireView().findViewById<AppCompatEditText>(R.id.etExportCurrentLimit).text?.isNotEmpty() == true) {
                            fragment.showError(
                                fragment.requireView().findViewById<ConstraintLayout>(R.id.llExportCurrentLimit),
                                fragment.requireView().findViewById<AppCompatEditText>(R.id.etExportCurrentLimit)
                            )
                        }
                    }
                }
                // The entered limit, read again after validation; 0.0 when the text does not
                // parse.
                val exportLimit =
                    fragment.getIntValue(fragment.requireView().findViewById<AppCompatEditText>(R.id.etExportCurrentLimit).text?.toString())
                // The entered limit must be at least the estimate. An estimate of 2.8 with a limit
                // of 2 logs the failure and shows an informational message with 3, and nothing is
                // saved; a limit of 3 saves directly.
                if (controlledExportCurrentLimit.toDouble() > exportLimit) {
                    val customMessage = String.format(
                        fragment.getString(R.string.to_provide_busbar_over_current_protection_message),
                        Math.ceil(controlledExportCurrentLimit.toDouble()).toFloat()
                            .toInt()
                    )
                    ActivationLogUtils.logPcsFailureEvent(
                        fragment.context,
                        "pcs_cannot_limit_reactive_current",
                        reactiveCurrent = controlledExportCurrentLimit.toString()
                    )
                    fragment.showPcsContinuousCurrentDialogReactiveCurrent(
                        customMessage,
                        Math.ceil(controlledExportCurrentLimit.toDouble()).toFloat().toDouble(),
                        exportLimit
                    )
                    return
                } else
                    fragment.saveDetailsForPcsContinuousCurrent(exportLimit, isPVOversubscription = fragment.isPVOversubscription)
            } else {
                // Reached only when neither box is checked; nothing is validated or saved.
                Utility.showToast(fragment.context, fragment.getString(R.string.please_select_one_of_the_above))
            }
        }
    }
}
