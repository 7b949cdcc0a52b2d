/*
 * Shows the details of a single AC battery and lets the user delete it or change its phase. The
 * battery, system and envoy index come in through newInstance, and onCreate wires the shared
 * EnvoyDeviceDetailViewModel's LiveData to AcBatteryDetailObserver instances, each tagged with a
 * different integer. Those observers and the click listeners call back into the companion's static
 * handlers, which redraw the screen through initUi, updateStatus or dialogs. User actions such as
 * deletion, phase changes and refreshes go to the view model, and their outcomes come back through
 * the same observers. The binding must exist before any handler runs.
 */
package com.dalvaza.installer.view.systems.daltenor.acb

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentAcBatteryDetailBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDeviceDetailViewModel
import com.google.android.material.snackbar.Snackbar
import kotlin.math.roundToInt
import timber.log.Timber
import app.callbacks.devices.AcBatteryDetailClickListener
import app.callbacks.devices.AcBatteryDetailObserver

class AcBatteryDetailFragment : EnvoyBaseFragment(), BottomOptionsSheet.BottomOptionsSelected<AcBatteryDetailFragment.Phase> {

    /**
     * Assigned in onCreateView; every handler that touches views depends on it, including the
     * companion callbacks that reach it through the fragment.
     */
    private lateinit var binding: FragmentAcBatteryDetailBinding
    /**
     * Set directly by newInstance, or read back from arguments in onCreate; onSystemUpdated later
     * replaces it with a fresher copy.
     */
    lateinit var battery: Battery

    /**
     * Holds the position index returned by the bottom sheet, not the phase value that is sent to
     * the envoy.
     */
    private var phase: Int? = null
    /**
     * Caches the most recent list built by getPhases; it is rebuilt each time the sheet opens.
     */
    private var phases: List<Phase>? = null
    /**
     * Assigned only in newInstance; it is not stored in the arguments bundle.
     */
    var system: EnSystem? = null
    var viewModel: EnvoyDeviceDetailViewModel? = null
    private var isEnvoyChanged: Boolean = false
    /**
     * Passed to the bottom sheet as the current choice, so the sheet can match it against options
     * by uniqueId.
     */
    private var selectedPhase: Phase? = null
    /**
     * Compared with each battery's envoyRefId in onSystemUpdated; -1 unless newInstance supplies a
     * value.
     */
    private var envoyIndex = -1
    /**
     * Filled by setUpDefaults with one entry per envoy that has a serial number;
     * onPhaseUpdateResult reads only its size.
     */
    private val envoyOptionList = arrayListOf<EnvoyOption>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // newInstance already sets battery, so the arguments are read only when the field is still
        // unset, as happens when the fragment is recreated from its saved bundle.
        if (!this::battery.isInitialized) {
            arguments?.takeIf {
                it.containsKey(DeviceType.AC_BATTERIES.value)
            }?.apply {
                arguments?.getParcelable<Battery>(DeviceType.AC_BATTERIES.value)?.let {
                    battery = it
                }
            }
        }

        //Log screen event
        Timber.i("AcBatteryDetailFragment", "Screen started")

        // Creating the view model scoped to this fragment means it survives configuration changes
        // and keeps its LiveData values across them.
        with(ViewModelProvider(this).get(EnvoyDeviceDetailViewModel::class.java)) {
            viewModel = this

            // The LiveData observers use the fragment as lifecycle owner, so they only deliver
            // while it is started; by then onCreateView has set binding. The integer passed to
            // AcBatteryDetailObserver picks which of its callbacks handles the value.
            loading.observe(this@AcBatteryDetailFragment, AcBatteryDetailObserver(this@AcBatteryDetailFragment, 0))
            // Network errors skip AcBatteryDetailObserver and go straight to the snackbar helper,
            // which offers a retry of the delete.
            networkError.observe(this@AcBatteryDetailFragment, Observer { s -> showNetworkErrorSnackbar(this@AcBatteryDetailFragment, this, s) })
            mErrorMessage.observe(this@AcBatteryDetailFragment, AcBatteryDetailObserver(this@AcBatteryDetailFragment, 1))
            updatedSystem.observe(this@AcBatteryDetailFragment, AcBatteryDetailObserver(this@AcBatteryDetailFragment, 2))

            apiResult.observe(this@AcBatteryDetailFragment, AcBatteryDetailObserver(this@AcBatteryDetailFragment, 3))

            isPhoneEnvoyConnected.observe(this@AcBatteryDetailFragment, AcBatteryDetailObserver(this@AcBatteryDetailFragment, 4))
            phaseSentToEnvoy.observe(this@AcBatteryDetailFragment, AcBatteryDetailObserver(this@AcBatteryDetailFragment, 5))
            responseData.observe(this@AcBatteryDetailFragment, AcBatteryDetailObserver(this@AcBatteryDetailFragment, 6))

            // Hands the fragment's system to the view model before the first fetch, so that
            // fetchEnvoyInfo runs with it already set.
            updateSystemData(this@AcBatteryDetailFragment.system)

            fetchEnvoyInfo()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAcBatteryDetailBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * Runs three steps in order: the toolbar, then the envoy options, then the device fields,
     * which read battery, system and the view model.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.run {
            //Update navigation bar values
            updateNavigationBar(this)

            setUpDefaults()

            //Update device details
            initUi(this)
        }
    }

    /**
     * Fills every detail field from the current battery and system. onSystemUpdated calls it
     * again, so it must stay safe to repeat; it replaces texts and listeners rather than adding to
     * them.
     */
    fun initUi(binding: FragmentAcBatteryDetailBinding) {
        binding.run {
            updatePullToRefresh(layoutPullToRefresh)

            layoutDetailId.tvStatus.text = getString(R.string.id_caps)
            layoutDetailSkuId.tvStatus.text = getString(R.string.sku_id)
            layoutDetailSerialNo.tvStatus.text = getString(R.string.serial_number)
            layoutDetailPartNo.tvStatus.text = getString(R.string.part_number)

            layoutDetailId.tvStatusValue.text = battery.id?.toString() ?: getString(R.string.na)
            layoutDetailSkuId.tvStatusValue.text = battery.skuId ?: getString(R.string.na)
            layoutDetailSerialNo.tvStatusValue.text = battery.serialNumber
            layoutDetailPartNo.tvStatusValue.text = Utility.getValidData(battery.apModeData.partNumber, battery.partNumber, context)
            // Shows the serial of the envoy whose envoyRefId matches the battery's; it falls back
            // to NA when there is no system or no match.
            tvEnvoy.text = system?.envoys?.find { it.envoyRefId == battery.envoyRefId }?.serialNumber ?: getString(R.string.na)

            // A charge of 57.6 rounds to 58. Any exception raised while converting or rounding
            // leaves the percentage null instead of crashing.
            val percentage: Int? = try {
                battery.chargePercentage?.toFloat()?.roundToInt()
            } catch (e: Exception) {
                null
            }

            updateStatus()

            val apModePercentage = Utility.getValidData(battery.apModeData.percentFull?.toString(), percentage?.toString(), context)

            // The percent sign is added only when the chosen value is not the NA text. For
            // example, "58" becomes "58%", while an NA result is shown unchanged.
            apModePercentage?.run {
                if (!contains(getString(R.string.na))) {
                    tvChargePercentage.text = "$this%"
                } else {
                    tvChargePercentage.text = this
                }
            }

            // The AP-mode report date takes priority. Only when it formats to null is the
            // battery's lastReport used, and NA is shown when both are missing.
            var lastReportedDate = DateUtils.prettyFormatDate(battery.apModeData.lastReportedDate)

            if (lastReportedDate == null)
                lastReportedDate = DateUtils.formatDate(battery.lastReport?.toString()) ?: getString(R.string.na)

            tvLastUpdate.text = getString(R.string.last_reported, lastReportedDate)

            //Show delete button only if the battery belongs to connected envoy
            btDeleteBattery.visibility = Utility.canDeleteDevice(viewModel?.isPhoneEnvoyConnected?.value ?: false, viewModel?.currentEnvoySerialNumber?.value, SystemUtils.getEnvoySerialNumber(system, battery.envoyRefId) ?: battery.envoySerialNumber)

            //Delete battery button click
            btDeleteBattery.setOnClickListener(AcBatteryDetailClickListener(this@AcBatteryDetailFragment, 1))

            //Set pull to refresh listener
            layoutPullToRefresh.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {

                override fun onRefresh() {
                    //Fetch latest status and update UI
                    viewModel?.fetchEnvoyInfo(true)
                }
            })

            //Hide phase selection in ensemble regions
            val shouldShowPhaseSelection = system?.isEnsembleRegion(context) != true

            if (shouldShowPhaseSelection) {
                // A null selectedPhase is looked up as 0. If the label lookup gives null, the
                // Phase falls back to an empty string.
                tvPhaseSelected.text = MeterEnumData.PhaseTypeString.getLabel(battery.selectedPhase
                        ?: 0)
                selectedPhase = Phase(MeterEnumData.PhaseTypeString.getLabel(battery.selectedPhase
                        ?: 0) ?: "")
                tvSelectPhase.setOnClickListener(AcBatteryDetailClickListener(this@AcBatteryDetailFragment, 2))
            }

            phaseSelectionLayout.visibility = if (shouldShowPhaseSelection) View.VISIBLE else View.GONE
        }
    }

    /**
     * Appends to envoyOptionList without clearing it first; both the key and the value are the
     * envoy serial number.
     */
    private fun setUpDefaults() {
        system?.envoys?.forEach { envoy ->
            if (envoy.serialNumber != null) {
                envoyOptionList.add(EnvoyOption(envoy.serialNumber!!, envoy.serialNumber!!))
            }
        }
    }

    private fun updateNavigationBar(binding: FragmentAcBatteryDetailBinding) {
        binding.tbAcBatteryDetail.run {
            addHeaderTitles(context.getString(R.string.ac_battery))
            setNavigationIcon(R.drawable.ic_back)

            setNavigationOnClickListener(AcBatteryDetailClickListener(this@AcBatteryDetailFragment, 0))
        }
    }

    /**
     * Treats a missing view model or an unset connection value as disconnected. The status text
     * and the green or orange dot both come from that same flag.
     */
    fun updateStatus() {
        val isConnected: Boolean = viewModel?.isPhoneEnvoyConnected?.value ?: false

        binding.tvDeviceStatus.text = battery.getDeviceStatusString(context, isConnected)
        binding.subStatusIcon.setImageResource(if (battery.isNormal(isConnected)) R.drawable.shape_round_green else R.drawable.shape_round_orange)
    }

    /**
     * Refetches on every connectivity change, whether the connection was gained or lost.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        viewModel?.fetchEnvoyInfo()
    }

    /**
     * Callback from the bottom sheet opened in onPhaseSelectClicked. The chosen label is mapped
     * back to its numeric value, or looked up as an empty string when the option is null, and
     * written into battery before the view model sends it. The result comes back through the
     * observers.
     */
    override fun onBottomOptionsSelected(requestType: Int, option: Phase?, position: Int) {
        //Update selected phase
        selectedPhase = option
        binding.tvPhaseSelected.text = option?.value
        phase = position
        battery.selectedPhase = MeterEnumData.PhaseTypeString.getValue(option?.value ?: "")

        //Update phase to envoy
        viewModel?.updateACBPhaseSelection(battery)
    }

    private fun getPhases(): List<Phase> {
        val phaseLabels = resources.getStringArray(R.array.acb_phases).toList()
        // subList(0, size) covers the whole list, so every entry in acb_phases becomes an option.
        // The result is also stored in phases.
        return phaseLabels.subList(0, phaseLabels.size).map { Phase(it) }.also { phases = it }
    }

    /**
     * The label serves as both title and uniqueId, so two options with the same text cannot be
     * told apart.
     */
    class Phase(val value: String) : Option() {
        override val title: String get() = value
        override val uniqueId: String get() = value
    }

    companion object {

        /**
         * The battery is both stored in the arguments and assigned directly, so onCreate skips
         * reading the bundle on this first creation.
         */
        fun newInstance(battery: Battery, system: EnSystem, envoyIndex: Int): AcBatteryDetailFragment =
                AcBatteryDetailFragment().apply {
                    val args = Bundle().apply {
                        putParcelable(DeviceType.AC_BATTERIES.value, battery)
                    }

                    this.system = system
                    this.battery = battery
                    this.envoyIndex = envoyIndex
                    arguments = args
                }

        /**
         * When pull-to-refresh is disabled, a blocking dialog shows for any non-null message, even
         * an empty one. Otherwise that dialog is hidden and only a non-empty message turns on the
         * refresh spinner.
         */
        @JvmStatic fun onLoadingChanged(fragment: AcBatteryDetailFragment, loading: String?) {
            with(fragment) {
                if (binding.layoutPullToRefresh.isDisabled) {
                    DialogUtils.showDialog(activity, loading != null, loading)
                } else {
                    DialogUtils.showDialog(activity, false)
                    binding.layoutPullToRefresh.isRefreshing = loading != null && loading.isNotEmpty()
                }
            }
        }

        private fun showNetworkErrorSnackbar(fragment: AcBatteryDetailFragment, viewModel: EnvoyDeviceDetailViewModel, errorMessage: String) {
            // With no system ID the retry action cannot be built, so no snackbar is shown at all.
            val systemId = fragment.system?.systemId ?: return
            Snackbar.make(fragment.binding.btDeleteBattery, errorMessage, Snackbar.LENGTH_LONG)
                    .setAction(fragment.getString(R.string.retry)) {
                        //Retry deleting the battery
                        viewModel.deleteDevices(systemId, DeviceType.AC_BATTERIES.value, arrayListOf(fragment.battery.serialNumber))
                    }
                    .show()
        }

        /**
         * Launches the dialog with an empty tag; nothing happens when pressing OK beyond the
         * dialog's own handling.
         */
        @JvmStatic fun showApiError(fragment: AcBatteryDetailFragment, errorMessage: String?) {
            with(ErrorDialogFragment()) {
                mTitle = fragment.getString(R.string.error)
                mDescription = errorMessage
                mPositiveButton = fragment.getString(R.string.ok)
                mPositiveButtonColor = R.color.dusty_orange

                DialogUtils.launchDialog(this, fragment.activity?.supportFragmentManager, "")
            }

            Timber.i("Api error $errorMessage")
        }

        /**
         * A null message shows nothing. On OK, the system status screen is refreshed if the
         * activity is MainActivity and a system is present, and then the screen goes back.
         */
        @JvmStatic fun showSuccessMessage(fragment: AcBatteryDetailFragment, successMessage: String?) {
            successMessage?.let {
                with(ErrorDialogFragment()) {
                    mTitle = fragment.getString(R.string.success)
                    mDescription = it
                    mErrorIcon = R.drawable.ic_success_icon_green
                    mPositiveButton = fragment.getString(R.string.ok)
                    positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                        override fun onPositiveButtonClicked() {
                            fragment.system?.run {
                                (fragment.activity as? MainActivity)?.refreshSystemStatusScreen(systemId)
                            }

                            fragment.activity?.onBackPressed()
                        }

                    }

                    DialogUtils.launchDialog(this, fragment.activity?.supportFragmentManager, "")
                }
            }
        }

        /**
         * Does nothing when the updated system or its battery list is null. The battery is matched
         * first by envoyRefId against envoyIndex and then by serial number; if there is no match,
         * the current battery is kept and the UI is still redrawn.
         */
        @JvmStatic fun onSystemUpdated(fragment: AcBatteryDetailFragment, updatedSystem: EnSystem?) {
            val batteries = updatedSystem?.batteries ?: return
            val updatedBattery = batteries.filter { it.envoyRefId == fragment.envoyIndex }.find { it.serialNumber == fragment.battery.serialNumber }
                    ?: fragment.battery


            with(fragment) {
                battery = updatedBattery

                initUi(binding)
            }
        }

        /**
         * Shows a confirmation dialog and logs its outcome to analytics under the battery's serial
         * number. No delete runs without a system ID.
         */
        @JvmStatic fun onDeleteClicked(fragment: AcBatteryDetailFragment, button: View) {
            with(fragment) {

                val bundle = Bundle().apply {
                    putString("serialNumber", battery.serialNumber)
                }

                DialogUtils.displayConfirmation(activity, getString(R.string.are_you_sure_you_want_to_retire_the, getString(R.string.ac_battery)), DialogInterface.OnClickListener { dialog, _ ->

                    Timber.i("Delete batteries selected")

                    AnalyticsUtil.getInstance().logEvent(context, "Deleting ac batteries selected", bundle)

                    system?.systemId?.run {
                        // Only an explicit false uses the cloud delete. A true or unset connection
                        // value takes the AP-mode path, which also needs the battery's part
                        // number.
                        if (viewModel?.isPhoneEnvoyConnected?.value == false) {
                            viewModel?.deleteDevices(this, DeviceType.AC_BATTERIES.value, arrayListOf(battery.serialNumber))
                        } else {
                            viewModel?.deleteDevicesApMode(this, DeviceType.AC_BATTERIES.value,
                                    com.dalvaza.installer.model.data.envoy.DeviceType.BATTERY,
                                    battery.partNumber, battery.serialNumber)
                        }
                    }
                }, DialogInterface.OnClickListener { _, _ ->
                    AnalyticsUtil.getInstance().logEvent(context, "Deleting ac batteries cancelled", bundle)
                }, positiveText = getString(R.string.yes), negativeText = getString(R.string.cancel))
            }
        }

        /**
         * Opens the sheet with request code 100 and this fragment as the listener, which routes
         * the choice to onBottomOptionsSelected. Nothing opens while the fragment is detached.
         */
        @JvmStatic fun onPhaseSelectClicked(fragment: AcBatteryDetailFragment, button: View) {
            fragment.apply {
                activity?.let {
                    DialogUtils.showBottomSheet(it.supportFragmentManager, getString(R.string.select_phase),
                            selectedPhase, getPhases(), 100, fragment)
                }
            }
        }

        /**
         * A null connection value is shown as disconnected on the ribbon. The delete button reads
         * the view model's current value rather than the connected parameter.
         */
        @JvmStatic fun onPhoneConnectionChanged(fragment: AcBatteryDetailFragment, connected: Boolean?) {
            fragment.run {
                updatePullToRefresh(binding.layoutPullToRefresh)
                binding.connectionRibbonView.updateStatus(connected == true)
                updateStatus()

                binding.btDeleteBattery.visibility = Utility.canDeleteDevice(viewModel?.isPhoneEnvoyConnected?.value ?: false,
                        viewModel?.currentEnvoySerialNumber?.value, SystemUtils.getEnvoySerialNumber(fragment.system, battery.envoyRefId) ?: battery.envoySerialNumber)
            }
        }

        /**
         * Picks the success or failure toast from the flag alone.
         */
        @JvmStatic fun onPhaseUpdateToast(fragment: AcBatteryDetailFragment, updatedToEnvoy: Boolean) {
            if (!updatedToEnvoy) Utility.showToast(fragment.context, fragment.getString(R.string.phase_updated_failure))
            else Utility.showToast(fragment.context, fragment.getString(R.string.phase_updated_success))
        }

        /**
         * A null result counts as a failure. On success, the envoy-change path runs only when
         * isEnvoyChanged is set, and it clears the flag first so a later phase result shows the
         * normal toast.
         */
        @JvmStatic fun onPhaseUpdateResult(fragment: AcBatteryDetailFragment, result: Boolean?) {
            if (result == true) {
                if (fragment.isEnvoyChanged) {
                    fragment.isEnvoyChanged = false
                    // When the device is online a snackbar confirms the change; when it is
                    // offline, a dialog says the change will sync later.
                    if (NetworkUtility.isDeviceOnLine(fragment.context)) {
                        Utility.showSnackBar(fragment.binding.tvEnvoyChange, R.string.envoy_changed_successfully, fragment.activity?.findViewById<View>(R.id.root_layout))
                    } else {
                        DialogUtils.showErrorDialog(
                            fragment.context?.getString(R.string.change_envoy),
                            fragment.getString(R.string.envoy_changed_but_connection_error_will_sync_later),
                            null, fragment.getString(R.string.ok), null, null, null, -1, -1, false,
                            R.drawable.ic_success_icon_green, 1, false, false, null,
                            fragment.requireActivity().supportFragmentManager
                        )
                    }

                    // The change-envoy control is hidden once there is at most one envoy to choose
                    // from.
                    if (fragment.envoyOptionList.size <= 1) {
                        fragment.binding.tvEnvoyChange.visibility = View.GONE
                    }
                } else {
                    Utility.showToast(fragment.context, fragment.getString(R.string.phase_updated_success))
                }
            } else {
                Utility.showToast(fragment.context, fragment.getString(R.string.phase_updated_failure))
            }
        }

        @JvmStatic fun onBackClicked(fragment: AcBatteryDetailFragment, button: View) {
            fragment.activity?.onBackPressed()
        }
    }

    /**
     * The key supplies the displayed title and the value supplies the identity; setUpDefaults
     * passes the same serial number for both.
     */
    class EnvoyOption(private val key: String, private val value: String) : Option() {
        override val title: String get() = key

        override val uniqueId: String get() = value
    }
}
