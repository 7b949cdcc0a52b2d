/*
 * Lets the user choose full or partial home backup for a system's solrovo device and, for partial
 * backup, where the consumption monitor sits, then sends the choice to EnsembleViewModel. The
 * system comes in through the arguments bundle. onViewCreated sets up the view model and toolbar,
 * passes the first solrovo entry to the view model, starts observing its LiveData and only then
 * fills the radio groups from the stored backup type. Save turns the selection into a full-backup
 * flag and a ConsumptionMonitor ordinal for updateBackupType. The isDeviceUpdated observer asks
 * MainActivity to refresh site configuration and closes the screen only when the value is true.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentBackupTypeBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.EnsembleViewModel
import timber.log.Timber

class BackupTypeFragment : BaseFragment()  {

    private lateinit var ensembleViewModel: EnsembleViewModel

    private lateinit var binding: FragmentBackupTypeBinding
    /**
     * Null when the arguments hold no system. The requests then carry nulls, and getBackupType
     * yields false, so the screen opens in partial mode.
     */
    private var system: EnSystem? = null

    companion object {

        /**
         * The system is kept in the arguments bundle, so onCreateView reads it back, also when the
         * framework recreates the fragment.
         */
        fun newInstance(system: EnSystem?): BackupTypeFragment {
            return BackupTypeFragment().apply {
                arguments = Bundle().apply { putParcelable("SYSTEM", system) }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Read on each view creation, so a recreated fragment gets the system back from the same
        // bundle written by newInstance.
        system = arguments?.getParcelable("SYSTEM")
        binding = FragmentBackupTypeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setUpDefaults must run before the request and observer steps, because both use the
        // lateinit ensembleViewModel.
        setUpDefaults()
        updateNavigationBar()
        requestBackUpTypeData()
        // Observers are attached before setUi, which needs requireView and also only wires
        // listeners and does not wait for the request's results.
        observeBackUpTypeResponseData()

        val fullBackup = getBackupType()
        val partialBackup = system?.partialBackupType
        setUi(fullBackup, partialBackup)
    }

    /**
     * Connectivity changes are ignored on this screen.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState)  = Unit

    private fun setUpDefaults() {

        // The view model is scoped to this fragment, not to the activity, so it is not shared with
        // other screens.
        ensembleViewModel = ViewModelProvider(this).get(EnsembleViewModel::class.java)
        // The safe cast leaves ensembleEnlighten null whenever ensembleDevice is not an
        // EnsembleDevice.
        ensembleViewModel.ensembleEnlighten = ensembleViewModel.ensembleDevice as? EnsembleDevice
    }

    private fun requestBackUpTypeData() {
        // Only the first solroVo entry is used. An empty or null list passes a null serial and a
        // null device.
        val envoySerialNo = system?.solroVo?.getOrNull(0)?.serialNumber
        val deviceType = EnsembleInventory.DeviceType.SOLROVO
        val ensemble = system?.solroVo?.getOrNull(0)
        ensembleViewModel.setCurrentEnsembleSerialNumber(
            envoySerialNo,
            deviceType,
            ensemble
        )
        // System data is pushed only when a system exists.
        system?.let { ensembleViewModel.updateSystemData(it) }
    }

    private fun observeBackUpTypeResponseData() {
        // customLoading carries a flag and a message, while isLoading carries only a flag. Both
        // drive the same DialogUtils dialog.
        ensembleViewModel.customLoading.observe(viewLifecycleOwner) { loading ->
            loading?.let {
                DialogUtils.showDialog(activity, it.isLoading, it.message)
            }
        }
        ensembleViewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            isLoading?.let {
                DialogUtils.showDialog(activity, it)
            }
        }
        ensembleViewModel.error.observe(viewLifecycleOwner) { error ->
            error?.let {
                // Each error is logged under this event name before the error dialog is shown.
                ActivationLogUtils.logErrorEvent(context, "solrovo_backup_type_update_failed", it.message)
                DialogUtils.showError(it, requireContext(), activity?.supportFragmentManager)
            }
        }
        // Each device emission only updates the activity result. It does not redraw the radio
        // groups.
        ensembleViewModel.currentDevice.observe(viewLifecycleOwner) { device ->
            device?.let { updateBackupTypeData(it) }
        }
        // The refresh runs for both true and false, using whatever currentDevice holds at that
        // moment, so either argument may be null.
        ensembleViewModel.isDeviceUpdated.observe(viewLifecycleOwner) { isUpdated ->
            isUpdated?.let {
                (activity as? MainActivity)?.refreshSiteConfigurationScreen(
                    ensembleViewModel.currentDevice.value?.backupType,
                    consumptionMonitor = ensembleViewModel.currentDevice.value?.consumptionMonitor
                )
                if (it) {
                    activity?.onBackPressed()
                }
            }
        }
    }

    private fun updateBackupTypeData(it: EnsembleDevice) {
        // The caller receives the device's backupType under the "SITE_CONFIG" extra with
        // RESULT_OK.
        activity?.setResult(Activity.RESULT_OK,Intent().putExtra("SITE_CONFIG", it.backupType))
    }

    /**
     * fullCheck comes from getBackupType and is never null in practice, so one of the two branches
     * always runs. partialBackupType 0 clears the monitor choice, 1 checks main service panel and
     * 2 checks backup sub panel. Any other value, including null, leaves the monitor group as the
     * layout set it.
     */
    private fun setUi(fullCheck: Boolean?, partialBackupType: Int?) {
        if (fullCheck == false) {
            requireView().findViewById<View>(R.id.llBackupType)
                .findViewById<RadioGroup>(R.id.rg_partial_home_backup_container).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.llBackupType)
                .findViewById<ImageView>(R.id.iv_partial_backup_solrovo_for_main_panel).setImageResource(
                    MeterUtils.getImageForPartialHomeBackupOfIqSystemControllerTypeForMainPanel(
                        context,
                        SiteDataManager.instance.site
                    )
                )
            requireView().findViewById<View>(R.id.llBackupType)
                .findViewById<ImageView>(R.id.iv_partial_backup_solrovo_for_main_breaker).setImageResource(
                    MeterUtils.getImageForPartialHomeBackupOfIqSystemControllerTypeForMainBreaker(
                        context,
                        SiteDataManager.instance.site
                    )
                )

            requireView().findViewById<View>(R.id.llBackupType)
                .findViewById<ImageView>(R.id.iv_whole_home_backup).visibility = View.GONE
            // rb_partial is checked before the rg_backup_type listener is attached at the end of
            // setUi. The listener's clearCheck therefore does not wipe the monitor choice restored
            // just below.
            requireView().findViewById<View>(R.id.llBackupType)
                .findViewById<RadioButton>(R.id.rb_partial).isChecked = true
            when(partialBackupType) {
                0 -> {
                    requireView().findViewById<View>(R.id.llBackupType)
                        .findViewById<RadioGroup>(R.id.rg_partial_home_backup_container).clearCheck()
                }
                1 -> {
                    requireView().findViewById<View>(R.id.llBackupType)
                        .findViewById<RadioButton>(R.id.rb_main_service_panel).isChecked = true
                }
                2 -> {
                    requireView().findViewById<View>(R.id.llBackupType)
                        .findViewById<RadioButton>(R.id.rb_backup_sub_panel).isChecked = true
                }
            }
        } else if (fullCheck == true) {
            requireView().findViewById<View>(R.id.llBackupType)
                .findViewById<ImageView>(R.id.iv_whole_home_backup).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.llBackupType)
                .findViewById<ImageView>(R.id.iv_whole_home_backup).setImageResource(
                    MeterUtils.getImageForWholeHomeBackupOfIqSystemControllerType(
                        context,
                        SiteDataManager.instance.site
                    )
                )
            requireView().findViewById<View>(R.id.llBackupType)
                .findViewById<RadioButton>(R.id.rb_full).isChecked = true
        }

        // Only user changes reach this listener. Picking partial shows the monitor group and
        // clears any earlier monitor choice, so a new one must be made before saving. Picking any
        // other type hides that group and shows the whole-home image.
        requireView().findViewById<View>(R.id.llBackupType)
            .findViewById<RadioGroup>(R.id.rg_backup_type)?.setOnCheckedChangeListener { group, checkedId ->
                if (group.findViewById<View>(checkedId) == requireView().findViewById<View>(R.id.llBackupType)
                        .findViewById<RadioButton>(R.id.rb_partial)
                ) {
                    requireView().findViewById<View>(R.id.llBackupType)
                        .findViewById<RadioGroup>(R.id.rg_partial_home_backup_container).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.llBackupType)
                        .findViewById<ImageView>(R.id.iv_partial_backup_solrovo_for_main_panel).setImageResource(
                            MeterUtils.getImageForPartialHomeBackupOfIqSystemControllerTypeForMainPanel(
                                context,
                                SiteDataManager.instance.site
                            )
                        )
                    requireView().findViewById<View>(R.id.llBackupType)
                        .findViewById<ImageView>(R.id.iv_partial_backup_solrovo_for_main_breaker).setImageResource(
                            MeterUtils.getImageForPartialHomeBackupOfIqSystemControllerTypeForMainBreaker(
                                context,
                                SiteDataManager.instance.site
                            )
                        )
                    requireView().findViewById<View>(R.id.llBackupType)
                        .findViewById<ImageView>(R.id.iv_whole_home_backup).visibility = View.GONE
                    // Clearing here means switching full then back to partial always starts with
                    // no monitor selected. Save then shows the consumption monitor toast until one
                    // is chosen.
                    requireView().findViewById<View>(R.id.llBackupType)
                        .findViewById<RadioGroup>(R.id.rg_partial_home_backup_container).clearCheck()
                } else {
                    requireView().findViewById<View>(R.id.llBackupType)
                        .findViewById<RadioGroup>(R.id.rg_partial_home_backup_container).visibility = View.GONE
                    requireView().findViewById<View>(R.id.llBackupType)
                        .findViewById<ImageView>(R.id.iv_whole_home_backup).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.llBackupType)
                        .findViewById<ImageView>(R.id.iv_whole_home_backup).setImageResource(
                            MeterUtils.getImageForWholeHomeBackupOfIqSystemControllerType(
                                context,
                                SiteDataManager.instance.site
                            )
                        )
                }
            }

        requireView().findViewById<Button>(R.id.btSave)
            .setOnClickListener {
                val backupTypeGroup = requireView().findViewById<View>(R.id.llBackupType)
                    .findViewById<RadioGroup>(R.id.rg_backup_type)
                // A RadioGroup reports -1 when nothing is checked, so this guards against saving
                // with no backup type.
                if (backupTypeGroup.checkedRadioButtonId > -1) {
                    val isFullBackUpSelected = backupTypeGroup.checkedRadioButtonId == R.id.rb_full
                    val partialContainer = requireView().findViewById<View>(R.id.llBackupType)
                        .findViewById<RadioGroup>(R.id.rg_partial_home_backup_container)
                    // The monitor group may still hold a selection after switching to full. It is
                    // ignored then, because full backup always maps to NONE.
                    val noMonitorSelected = partialContainer.checkedRadioButtonId == -1
                    // For partial backup, any id other than rb_main_service_panel maps to
                    // BACKUP_SUB_PANEL, including -1. The check below stops the -1 case before
                    // anything is sent.
                    val consumptionMonitor = if (!isFullBackUpSelected) {
                        if (partialContainer.checkedRadioButtonId == R.id.rb_main_service_panel) {
                            EnsembleDeviceRequest.ConsumptionMonitor.MAIN_SERVICE_PANEL
                        } else {
                            EnsembleDeviceRequest.ConsumptionMonitor.BACKUP_SUB_PANEL
                        }
                    } else {
                        EnsembleDeviceRequest.ConsumptionMonitor.NONE
                    }
                    // Example: partial is checked and no monitor is chosen, so noMonitorSelected
                    // is true and isFullBackUpSelected is false. The toast is shown and
                    // updateBackupType is not called.
                    if (noMonitorSelected && !isFullBackUpSelected) {
                        Utility.showToast(context, getString(R.string.please_select_consumption_ct_monitor), 0)
                    } else {
                        Timber.i("BackupTypeFragment", "Backup Type Configuration Saved")
                        Timber.i("PCS Improvements: Saving  backupType isFullBackUpSelected $isFullBackUpSelected consumptionMonitor ${consumptionMonitor.ordinal}")
                        // The monitor is sent as its enum ordinal, so the order of
                        // ConsumptionMonitor constants is what the request carries.
                        ensembleViewModel.updateBackupType(isFullBackUpSelected, consumptionMonitor.ordinal)
                    }
                } else {
                    // Reached when neither backup type is checked. It reuses the screen title
                    // string as the prompt.
                    Utility.showToast(context, getString(R.string.select_backup_type), 0)
                }
            }
    }

    /**
     * Uses requireView, so it may only run once the view exists, as it does from onViewCreated.
     */
    private fun updateNavigationBar() {
        requireView().findViewById<EnToolbar>(R.id.tbBackupType).apply {
            addHeaderTitles(getString(R.string.select_backup_type))
            setNavigationIcon(R.drawable.ic_back)
            // The back arrow uses the same onBackPressed path that a true isDeviceUpdated takes.
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }
    
    /**
     * A null system or backupType becomes -1, which matches no ordinal, so the result is false.
     * Only a backupType equal to FULL.ordinal gives true.
     */
    private fun getBackupType() = (system?.backupType ?: -1) == EnsembleDeviceRequest.BatteryBackupType.FULL.ordinal
}
