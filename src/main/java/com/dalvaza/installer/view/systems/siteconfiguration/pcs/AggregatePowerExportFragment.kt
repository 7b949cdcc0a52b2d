/*
 * Shows one system's aggregate power export limit in a text field and lets the user submit a new
 * whole-number value. newInstance puts the settings and system in fields, and also stores the
 * system in the arguments. onViewCreated restores the system, gets the activity-scoped view model,
 * fills the field and wires the buttons. onActivityCreated uses that view model to observe errors,
 * connection state and settings, then triggers a fetch. Done validates the text, saves the
 * settings locally, sends them and navigates back.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.pcs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentAggregatePowerExportBinding
import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.parseToFloatOrNull
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import timber.log.Timber

class AggregatePowerExportFragment : BaseFragment() {

    private lateinit var binding: FragmentAggregatePowerExportBinding
    private lateinit var pcsDetailViewModel: PcsDetailViewModel
    /**
     * Null after the framework recreates the fragment, so the field starts empty until the view
     * model emits settings.
     */
    private var aggregarePelSettingData: AggregatePelSettingsData? = null
    private var system: EnSystem? = null

    companion object{
        /**
         * The settings are kept in a field only, so they are not part of the fragment's saved
         * state; the system is also kept in the arguments and read back in onViewCreated when
         * the framework recreates the fragment.
         */
        fun newInstance(aggregarePelSettingData: AggregatePelSettingsData?, system: EnSystem?): AggregatePowerExportFragment {
            return AggregatePowerExportFragment().apply {
                this.aggregarePelSettingData = aggregarePelSettingData
                this.system = system
                arguments = Bundle().apply { putParcelable("SYSTEM", system) }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAggregatePowerExportBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prefers the field set by newInstance and falls back to the "SYSTEM" argument, which
        // survives recreation.
        if (system == null) system = arguments?.getParcelable("SYSTEM")
        // Scoped to the activity, so other fragments of the same activity share this instance; it
        // must be assigned here before onActivityCreated reads it.
        pcsDetailViewModel = ViewModelProvider(requireActivity()).get(PcsDetailViewModel::class.java)
        updateNavigationBar()
        // The initial fill; each later non-null emission of aggregatePelSettings overwrites the
        // field.
        updateUi(aggregarePelSettingData)
        binding.aggPowerLimitHelp.setOnClickListener {
            DialogUtils.showBasicYesNoDialog(context, false,
                title = context?.getString(R.string.aggreagte_power_export_limit),
                message = context?.getString(R.string.aggreagte_power_export_limit_help),
                btnYesText = context?.getString(R.string.ok))
        }
        binding.btDone.setOnClickListener {
            Timber.i("Main Panel Compatibility Done")
            val view = binding.aggLimitBackground
            val etAggPowerLimit= binding.etAggPowerLimit

            if(!isAggregatePowerExportDetailsValid(view,etAggPowerLimit)) return@setOnClickListener
            // toInt truncates the parsed Float toward zero, so text parsed as 12.7 is sent as 12;
            // unparseable text yields a null limit.
            saveDetailsForPcsContinuousCurrent(getAggPowerExportLimit(binding.etAggPowerLimit.text?.toString()))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("AggregatePowerExportFragment", "Main Panel Compatibility Screen loaded")
        // Only "pv", "encharge", "mpu" and "pel" set a title and description; any other non-null
        // string still launches the dialog with just the OK button set.
        pcsDetailViewModel.apiError.observe(viewLifecycleOwner) { error ->
            if (error != null) {
                val dialog: ErrorDialogFragment = ErrorDialogFragment()
                // Title and description depend on which setting the API failed to update
                when (error) {
                    "pv" -> {
                        dialog.mTitle = getString(R.string.pv_oversubscription)
                        dialog.mDescription = getString(R.string.unable_to_update_pv)
                    }
                    "encharge" -> {
                        dialog.mTitle = getString(R.string.encharge_oversubscription)
                        dialog.mDescription = getString(R.string.unable_to_update_encharge)
                    }
                    "mpu" -> {
                        dialog.mTitle = getString(R.string.main_panel_upgrade_avoidance)
                        dialog.mDescription =
                                getString(R.string.unable_to_update_main_panel_upgrade_avoidance)
                    }
                    "pel" -> {
                        dialog.mTitle = getString(R.string.aggreagte_power_export_limit)
                        dialog.mDescription = getString(R.string.unable_to_update_aggregate_pel)
                    }
                }

                dialog.mPositiveButton = getString(R.string.ok)
                dialog.mPositiveButtonColor = R.color.dusty_orange
                DialogUtils.launchDialog(
                        dialog, activity?.supportFragmentManager,
                        "MainPanelCompatibilityFragment"
                )
            }
        }
        pcsDetailViewModel.isPhoneEnvoyConnected().observe(viewLifecycleOwner) { status ->
            binding.connectionRibbonView.updateStatus(status)
        }
        // Replaces the field's text on every non-null emission, including any value the user has
        // typed.
        pcsDetailViewModel.aggregatePelSettings.observe(viewLifecycleOwner) { aggregarePelSettingData ->
            if (aggregarePelSettingData != null) {
                updateUi(aggregarePelSettingData)
            }
        }
        // Hands the system to the view model before the fetch that follows, so the fetch can use
        // it.
        system?.let {
            pcsDetailViewModel.updateSystemData(it)
        }
        pcsDetailViewModel.fetchEnvoyData()
    }

    /**
     * Every connectivity change, in either direction, triggers a new fetch.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        pcsDetailViewModel.fetchEnvoyData()
    }

    private fun updateNavigationBar() {
        binding.tbAggPowerLimit.apply {
            setHeaderAttributes(false)
            addHeaderTitles(getString(R.string.aggreagte_power_export_limit))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Leaves the field empty when the settings, pelSettings or PELLimit is null.
     */
    private fun updateUi(getAggregarePelSettingData: AggregatePelSettingsData?) {
        binding.btDone.text = getString(R.string.done)
        getAggregarePelSettingData?.pelSettings
        binding.etAggPowerLimit.setText(getAggregarePelSettingData?.pelSettings?.PELLimit?.toString()?:"")
    }

    /**
     * Returns false for blank text or the exact text "0"; variants such as "00" or "0.0" get past
     * this check.
     */
    private fun isAggregatePowerExportDetailsValid(
        aggLimitBackground: View,
        etAggPowerLimit: AppCompatEditText
    ): Boolean {
        // showError also paints the error background when the text is blank, so the toast and the
        // highlight appear together.
        if(showError(aggLimitBackground,etAggPowerLimit)){
            Utility.showToast(context, getString(R.string.please_enter_aggregate_power_export_limit))
            return false
        }
        if (etAggPowerLimit.text.toString() == "0") {
            Utility.showToast(context, getString(R.string.please_enter_positive_value))
            showError(aggLimitBackground, etAggPowerLimit, true)
            return false
        }
        // A non-blank, non-"0" value gets its normal background restored, clearing an earlier
        // error highlight.
        if (!etAggPowerLimit.text.isNullOrEmpty())
            showError(aggLimitBackground, etAggPowerLimit)
        return true
    }

    /**
     * Apart from the limit, every PelSettings argument is a fixed value, so each save sends the
     * same flags and the "Aggregate" label.
     */
    private fun saveDetailsForPcsContinuousCurrent(aggPowerExportLimit: Int?) {
        val systemPelSettings = AggregatePelSettingsData.PelSettings(
            true,
            null,
            true,
            "Aggregate",
            null,
            true,
            aggPowerExportLimit)
        // Saving and sending happen only with a known system; without one, nothing is stored, but
        // the screen still closes.
        system?.let {
            val aggregatePelSettings =
                AggregatePelSettingsData(pelSettings = systemPelSettings, systemId = it.systemId.toString())

            // The local record is written before the network send, so it holds the new value even
            // if the send later fails.
            updateDatabase(aggregatePelSettings)
            pcsDetailViewModel.sendAggregatePelData(aggregatePelSettings
                , systemId = system?.systemId)
            Timber.i("PCS Improvements: Saving aggregatePelSettings $aggregatePelSettings")
        }
        // Runs on every Done that passes validation, without waiting for the send to finish.
        activity?.onBackPressed()
    }

    /**
     * Applies backgrounds in priority order: overrideErrorCheck forces normal, blank text or
     * forceError gives the error background, and otherwise normal. The return value is only
     * whether the trimmed text is blank, whatever the flags are. Without a context, no background
     * changes but the result is still returned.
     */
    private fun showError(textInputLayout: View, editText: AppCompatEditText, forceError: Boolean = false, overrideErrorCheck :Boolean = false) : Boolean{
        val empty: Boolean = editText.text.toString().trim().isEmpty()
        context?.let { context ->
            if (overrideErrorCheck) {
                textInputLayout.background = ContextCompat.getDrawable(context, R.drawable.selector_login_edit_text)

            } else (if ((empty and true) or (forceError)){
                textInputLayout.background = ContextCompat.getDrawable(context,R.drawable.shape_edit_text_error)
                // Moves focus to the invalid field so the user can correct it directly.
                editText.requestFocus()
            }
            else{
                textInputLayout.background = ContextCompat.getDrawable(context, R.drawable.selector_login_edit_text)

            })
        }
        return empty
    }

    private fun updateDatabase(aggregarePelSettingData: AggregatePelSettingsData) {
        pcsDetailViewModel.createOrUpdateSystemLocally(aggregarePelSettingData, system?.systemId)
    }

    /**
     * Returns null when the text is null or cannot be parsed, and that null is what gets saved and
     * sent.
     */
    private fun getAggPowerExportLimit(aggPowerLimit: String?): Int?{
        return aggPowerLimit?.parseToFloatOrNull()?.toInt()
    }

}
