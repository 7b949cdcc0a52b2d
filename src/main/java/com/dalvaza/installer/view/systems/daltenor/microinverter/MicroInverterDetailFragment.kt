/*
 * Shows one microinverter's details and lets the user retire or restore it, keeping the screen in
 * step with an EnvoyDeviceDetailViewModel. newInstance sets the inverter field directly and also
 * stores it as a parcelable argument, so onCreate can recover it when the field is unset.
 * onViewCreated fills the fixed detail rows in updateUi, fills status, serial, last report,
 * profile and power in initUi and wires the button, then setObservers creates the view model,
 * subscribes to its LiveData and starts an envoy fetch. Because initUi runs before setObservers,
 * on first creation its connection checks see a null view model. Later emissions rerun initUi,
 * updateStatus and updateDeleteButtonUI.
 */
package com.dalvaza.installer.view.systems.daltenor.microinverter

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentMicroinverterDetailBinding
import com.dalvaza.installer.databinding.LayoutDetailItemBinding
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDeviceDetailViewModel
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber
import java.util.ArrayList

class MicroInverterDetailFragment : EnvoyBaseFragment() {
    /**
     * Set either by newInstance or from arguments in onCreate, and replaced by the matching list
     * entry when updatedSystem emits for a non-retired inverter.
     */
    lateinit var inverter: Inverter
    private lateinit var binding: FragmentMicroinverterDetailBinding
    /**
     * Only assigned by newInstance and not kept in the arguments bundle; while null, the serial
     * shows NA, the GB check treats the country as not GB, and the view model gets no system data.
     */
    var system: EnSystem? = null
    /**
     * Null until setObservers runs; every use goes through a safe call, so earlier calls are
     * skipped and connection checks read as not true.
     */
    var viewModel: EnvoyDeviceDetailViewModel? = null
    /**
     * Nothing in this class reassigns it, so the profile row in initUi is always made visible.
     */
    private var type = DeviceType.MICRO_INVERTERS

    override fun onConnectivityChange(
        isConnected: Boolean,
        tag: NetworkCallbackState
    ) {
        // Any connectivity change, connected or not, triggers a refetch; both parameters are
        // ignored.
        viewModel?.fetchEnvoyInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("MicroInverterDetailFragment", "$type Screen started");

        // Skips the bundle when newInstance already assigned the inverter. The bundle must carry
        // it otherwise, since updateUi reads inverter and an unset lateinit throws.
        if (!::inverter.isInitialized) {
            if (arguments?.containsKey("MICROINVERTERS") == true) {
                arguments?.let {
                    val incomingProduction = it.getParcelable<Inverter>("MICROINVERTERS")
                    incomingProduction?.let {
                        this.inverter = incomingProduction
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMicroinverterDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // updateUi and initUi run before setObservers, so they read viewModel as null on the first
        // pass.
        updatePullToRefresh(binding.layoutPullToRefresh)
        updateNavigationBar(getString(R.string.microinverter))
        updateUi()
        initUi()
        setObservers()
    }

    /**
     * Returns the selected profile name, or null for the one profile id checked below when the
     * system is not in GB; a null response also yields null. Example: that id with system null
     * gives null, while any other id returns its name.
     */
    private fun getEnvoyZalleRio(selectedProfileName: AgfProfilesResponse?): String? {
        var envoyZalleRio: String? = null
        val selectedProfileId = selectedProfileName?.selectedProfileId
        val selectedName = selectedProfileName?.getSelectedProfileName()
        // This profile is only shown for systems located in GB
        if (selectedProfileId == "5f1502420508ca60028f5b74" && system?.address?.country != "GB") {
            // The null is passed on as the first candidate to Utility.getValidData, alongside
            // inverter.zalleRio.
            envoyZalleRio = null
        } else {
            envoyZalleRio = selectedName
        }
        return envoyZalleRio
    }

    /**
     * Rebuilds the parts that change with data; it runs at view creation and again on every
     * updatedSystem emission, which also rebinds the click and refresh listeners.
     */
    fun initUi() {
        // Hidden here and shown again further down, once its drawable and text are set.
        binding.tvChargePercentage.visibility = View.GONE
        binding.tvIntervter.visibility = View.GONE
        binding.tvDataNotAvailable.text = getString(R.string.data_not_available)
        binding.tvDataNotAvailable.visibility = View.GONE

        updateStatus()

        // Uses the serial of the envoy in system whose envoyRefId matches the inverter's; shows NA
        // when there is no system or no match.
        binding.tvSerialNo.text = if (system != null){
            system?.envoys?.firstOrNull {
                it.envoyRefId == inverter.envoyRefId
            }?.serialNumber ?: run { getString(R.string.na) }
        }
        else {
            getString(R.string.na)
        }

        // Fallback order: the AP-mode pretty date, then the pretty lastReportDate, then the NA
        // text.
        binding.tvLastUpdate.text = binding.tvLastUpdate.context.getString(
            R.string.last_reported, DateUtils.prettyFormatDate(
                inverter.apModeData .lastReportedDate)?:
            DateUtils.prettyFormatDate(inverter.lastReportDate) ?:
            binding.tvLastUpdate.context.getString(R.string.na))

        // Grid connectivity is never shown on this screen.
        binding.rlGridConnectivityStatus.visibility = View.GONE
        binding.rlZalleRioContainer.visibility =
            if (type == DeviceType.MICRO_INVERTERS) View.VISIBLE else View.GONE

        // Starts from the profile cached in SiteDataManager; the envoyZalleRio observer overwrites
        // it when a fresh profile arrives.
        var profileStatus =
            Utility.getValidData(
                getEnvoyZalleRio(SiteDataManager.getInstance().envoyProfile),
                inverter.zalleRio,
                binding.rlZalleRioContainer.context)
        binding.tvZalleRio.text = profileStatus
        updateZalleRioState(profileStatus)
        // The click handlers capture this snapshot, so they act on the inverter as it was when
        // initUi last ran.
        val mi = inverter
        context?.let {
            val drawable =
                ContextCompat.getDrawable(it, R.drawable.ic_power_dark)
            binding.tvChargePercentage.setCompoundDrawablesWithIntrinsicBounds(
                drawable,
                null,
                null,
                null
            )
        }
        binding.tvChargePercentage.visibility = View.VISIBLE

        // Candidates are the AP-mode reported watts, then powerProduced truncated to an Int; for
        // example 245.7 becomes "245".
        profileStatus =
            Utility.getValidData(mi.apModeData.lastReportedWatts?.toString(), mi.powerProduced?.toInt()?.toString(), context)
        // Any result containing the NA text is shown as "0W"; otherwise "W" is appended, so "245"
        // shows as "245W".
        binding.tvChargePercentage.text = if (profileStatus.contains(getString(R.string.na))) {
            String.format("0W")
        } else {
            String.format("$profileStatus"+"W")
        }

        updateDeleteButtonUI()
        // Retired inverters get an unretire confirmation leading to restoreDevice; others get a
        // retire confirmation leading to a cloud or AP-mode delete.
        binding.btDeleteMicroInv.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("serialNumber", mi.serialNumber)
            if (inverter.status == "retired") {
                // On the restore path no dialog appears at all when systemId cannot be read as a
                // Long.
                mi.systemId?.toLong()?.let {
                    DialogUtils.displayConfirmation(
                        activity,
                        getString(
                            R.string.are_you_sure_you_want_to_unretire_the,
                            getString(R.string.microinverter)
                        ),
                        DialogInterface.OnClickListener { _, _ ->
                            Timber.i("Restore Micro inverter selected")
                            AnalyticsUtil.getInstance()
                                .logEvent(context, "Restoring micro inverter selected", bundle)
                            mi.systemId?.toLong()?.let { systemId ->
                                viewModel?.restoreDevice(systemId, DeviceType.MICRO_INVERTERS.value, mi)
                            }
                        },
                        DialogInterface.OnClickListener { _, _ ->
                            AnalyticsUtil.getInstance()
                                .logEvent(context, "Restoring micro inverter cancelled", bundle)
                        },
                        context?.getString(R.string.unretire)?.toUpCase()
                    )
                }
            } else {
                // On the retire path the dialog always shows, but deletion only happens when
                // systemId converts to a Long.
                DialogUtils.displayConfirmation(
                    activity,
                    getString(
                        R.string.are_you_sure_you_want_to_retire_the,
                        getString(R.string.microinverter)
                    ),
                    DialogInterface.OnClickListener { _, _ ->
                        Timber.i("Delete Micro inverter selected")
                        AnalyticsUtil.getInstance()
                            .logEvent(context, "Deleting micro inverter selected", bundle)
                        mi.systemId?.toLong()?.let { systemId ->
                            if (viewModel?.isPhoneEnvoyConnected?.value == false) {
                                viewModel?.deleteDevices(
                                    systemId,
                                    DeviceType.MICRO_INVERTERS.value,
                                    arrayListOf(mi.serialNumber)
                                )
                            } else {
                                viewModel?.deleteDevicesApMode(
                                    systemId,
                                    DeviceType.MICRO_INVERTERS.value,
                                    com.dalvaza.installer.model.data.envoy.DeviceType.MICROINVERTER,
                                    mi.partNumber ?: "",
                                    mi.serialNumber
                                )
                            }
                            // Runs right after the delete request is issued, without waiting for
                            // its result.
                            PreferencesManager.getInstance(context)?.deleteQRCodePartNumbers(mi.serialNumber)
                        }
                    },
                    DialogInterface.OnClickListener { _, _ ->
                        AnalyticsUtil.getInstance()
                            .logEvent(context, "Deleting micro inverter cancelled", bundle)
                    },
                    positiveText = getString(R.string.yes),
                    negativeText = getString(R.string.cancel)
                )
            }
        }
        // Pull-to-refresh passes true to fetchEnvoyInfo, unlike the plain fetch on start and on
        // connectivity change.
        binding.layoutPullToRefresh.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                viewModel?.fetchEnvoyInfo(true)
            }
        })
    }

    private fun setObservers() {
        val mi = inverter
        // Scoped to this fragment, so the view model and its LiveData live as long as the
        // fragment.
        viewModel = ViewModelProvider(this).get(EnvoyDeviceDetailViewModel::class.java)
        viewModel?.also { viewModel ->
            viewModel.loading.observe(viewLifecycleOwner) { message ->
                DialogUtils.showDialog(activity, message != null, message)
                binding.layoutPullToRefresh.setRefreshing(message?.isNotEmpty() == true)
            }
            // The Retry action always resends the cloud deleteDevices for this serial; with no
            // usable systemId no snackbar is shown.
            viewModel.networkError.observe(viewLifecycleOwner) { errorMessage: String ->
                mi.systemId?.toLong()?.let { systemId ->
                    Snackbar.make(binding.btDeleteMicroInv, errorMessage, Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.retry)) {
                            viewModel.deleteDevices(
                                systemId,
                                DeviceType.MICRO_INVERTERS.value,
                                arrayListOf(mi.serialNumber)
                            )
                        }
                        .show()
                }
            }
            // Every error message opens a single-button error dialog and is logged.
            viewModel.mErrorMessage.observe(viewLifecycleOwner) { message ->
                val errorDialog = ErrorDialogFragment()
                errorDialog.mTitle = getString(R.string.error)
                errorDialog.mDescription = message
                errorDialog.mPositiveButton = getString(R.string.ok)
                errorDialog.mPositiveButtonColor = R.color.dusty_orange
                DialogUtils.launchDialog(errorDialog, activity?.supportFragmentManager, "")
                Timber.i("Api error $message")
            }
            // A null result is ignored; otherwise a success dialog opens whose OK refreshes the
            // system status screen (when hosted in MainActivity) and then navigates back.
            viewModel.apiResult.observe(viewLifecycleOwner) { message ->
                message?.let {
                    val successDialog = ErrorDialogFragment()
                    // Reads inverter.status when the result arrives, so an unretire shows its own
                    // title.
                    successDialog.mTitle = getSuccessTitle()
                    successDialog.mDescription = it
                    successDialog.mErrorIcon = R.drawable.ic_success_icon_green
                    successDialog.mPositiveButton = getString(R.string.ok)
                    successDialog.mPositiveButtonColor = R.color.dusty_orange
                    successDialog.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                        override fun onPositiveButtonClicked() {
                            mi.systemId?.toLong()?.let { systemId ->
                                (activity as? MainActivity)?.refreshSystemStatusScreen(systemId)
                            }
                            activity?.onBackPressed()
                        }
                    }
                    DialogUtils.launchDialog(successDialog, activity?.supportFragmentManager, "")
                }
            }
            // A connection change refreshes the ribbon, the status line and the button; null
            // counts as disconnected for the ribbon.
            viewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
                updatePullToRefresh(binding.layoutPullToRefresh)
                binding.connectionRibbonView.updateStatus(isConnected == true)
                updateStatus()
                updateDeleteButtonUI()
            }
            // A null system or inverter list is ignored, so initUi does not rerun then.
            viewModel.updatedSystem.observe(viewLifecycleOwner) { updatedSystem ->
                updatedSystem?.inverters?.let { inverters ->
                    if (this.inverter.status != "retired") {
                        // indexOf finds the entry by equals, so matching depends on Inverter's
                        // equality; a retired inverter keeps its current object.
                        val index = inverters.indexOf(this.inverter)
                        if (index >= 0) {
                            this.inverter = inverters[index]
                        } else {
                            Timber.i("Inverter not found inveter ${this.inverter} : inverters $inverters")
                        }
                    }
                    // Runs whether or not a match was found, redrawing with the current inverter.
                    initUi()
                }
            }
            // Applies the same GB rule and fallback as initUi, then refreshes the set/pending
            // label.
            viewModel.envoyZalleRio.observe(viewLifecycleOwner) { response ->
                val zalleRio = Utility.getValidData(
                    getEnvoyZalleRio(response),
                    this.inverter.zalleRio,
                    binding.rlZalleRioContainer.context
                )
                binding.tvZalleRio.text = zalleRio
                updateZalleRioState(zalleRio)
            }
            // The system and device type are given to the view model before the first fetch
            // starts.
            system?.let { viewModel.updateSystemData(it) }
            viewModel.setDeviceType(DeviceType.MICRO_INVERTERS)
            viewModel.fetchEnvoyInfo()
        }
    }

    /**
     * Chosen by the inverter's status when the success dialog is built.
     */
    private fun getSuccessTitle(): String = if (inverter.status == "retired") {
        getString(R.string.unretiring_microinverters)
    } else {
        getString(R.string.success)
    }

    /**
     * Retired and connected shows Restore; retired and not connected leaves visibility and text as
     * they were. Otherwise Retire is shown, forced visible for an offline-created inverter when
     * the connection is explicitly false, else decided by Utility.canDeleteDevice.
     */
    fun updateDeleteButtonUI() {
        Timber.i("Inverter created Offline :%s", inverter.createdOffline)
        if (inverter.status == "retired") {
            if (viewModel?.isPhoneEnvoyConnected?.value == true) {
                binding.btDeleteMicroInv.visibility = View.VISIBLE
                binding.btDeleteMicroInv.text = getString(R.string.restore)
            }
        } else {
            if (inverter.createdOffline && viewModel?.isPhoneEnvoyConnected?.value == false) {
                binding.btDeleteMicroInv.visibility = View.VISIBLE
            } else {
                binding.btDeleteMicroInv.visibility = Utility.canDeleteDevice(
                    viewModel?.isPhoneEnvoyConnected?.value ?: false,
                    viewModel?.currentEnvoySerialNumber?.value,
                    SystemUtils.getEnvoySerialNumber(system ,inverter.envoyRefId)
                    ?: inverter.envoySerialNumber
                )
            }
            binding.btDeleteMicroInv.text = getString(R.string.retire)
        }
    }

    private fun updateZalleRioState(profText: String?) {
        // Blank or NA profile text leaves the label as it was.
        if (!profText.isNullOrEmpty() && profText != getString(R.string.na)) {
            // When connected, only an explicit false for isEnvoyGlobalOk gives pending, so null
            // counts as set; otherwise set requires profileStatus to be exactly "set".
            binding.profileState.text = getString(
                if (viewModel?.isPhoneEnvoyConnected?.value == true)
                    if (inverter.apModeData.isEnvoyGlobalOk == false) R.string.pending else R.string._set
                else if (inverter.profileStatus == "set") R.string._set else R.string.pending
            )
        }
    }

    private fun updateNavigationBar(title: String) {
        binding.tbDetails.addHeaderTitles(title)
        binding.tbDetails.setNavigationIcon(R.drawable.ic_back)
        // Back in the toolbar behaves like the system back press.
        binding.tbDetails.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Both the text and the green or orange dot depend on whether the phone is connected to the
     * envoy, with null read as not connected.
     */
    fun updateStatus() {
        binding.tvDeviceStatus.text =
            inverter.getDeviceStatusString(context, viewModel?.isPhoneEnvoyConnected?.value == true)

        binding.subStatusIcon.setImageResource(if (inverter.isNormal(viewModel?.isPhoneEnvoyConnected?.value == true)) R.drawable.shape_round_green else R.drawable.shape_round_orange)
    }

     private fun updateUi() {
        // Entries 1 and 2 of this array give the device id and part number titles, so it needs at
        // least three entries; the first row uses R.string.id instead.
        val microInverterDetailValues = resources.getStringArray(R.array.production_meter_detail_list)
        val microInverterItems = ArrayList<Pair<String, String?>>()

         microInverterItems.add(Pair(
             getString(R.string.id),
             inverter.moduleId?.toString() ?: getString(R.string.na)))

         microInverterItems.add(Pair(microInverterDetailValues[1].toString(),
            inverter.deviceId)) // Device Id

         // The AP-mode part number is the first candidate, with the inverter's own part number
         // after it.
         microInverterItems.add(Pair(microInverterDetailValues[2].toString(),
            Utility.getValidData(inverter.apModeData.partNumber, inverter.partNumber, context)))

         // A null SKU still gets a row, showing NA.
         inverter.skuId?.let {
             microInverterItems.add(Pair(getString(R.string.sku_id), it))
         } ?: microInverterItems.add(Pair(getString(R.string.sku_id), getString(R.string.na)))

         val isIQ8D = IQ8DUtils.isIQ8D(context, inverter)
         val isIQ8DABGatingEnabled = IQ8DUtils.isIQ8DABGatingEnabled(requireContext())
         Timber.i("isIQ8D: $isIQ8D === isIQ8DABGatingEnabled: $isIQ8DABGatingEnabled")
         // The phase row appears only when the inverter is an IQ8D and the gating check also
         // passes.
         if (isIQ8D && isIQ8DABGatingEnabled) {
             IQ8DUtils.getMicroInverterPhase(inverter.phase).let {
                 microInverterItems.add(Pair(getString(R.string.phase), it.text))
             }
         }

        // Cleared first so a second call does not duplicate rows.
        binding.llItemContainer.removeAllViews()

        for ((title, value) in microInverterItems) {
            val inflater = LayoutInflater.from(context)
            val detailItemBinding =
                LayoutDetailItemBinding.inflate(inflater, binding.llItemContainer, false)
            detailItemBinding.tvStatus.text = title
            // A null value, such as a missing device id, is shown as NA.
            detailItemBinding.tvStatusValue.text = value ?: getString(R.string.na)
            binding.llItemContainer.addView(detailItemBinding.getRoot())
        }
    }

    companion object {
        /**
         * Assigns the fields directly and also stores the inverter under "MICROINVERTERS"; only
         * the inverter survives recreation through the arguments.
         */
        fun newInstance(system: EnSystem?, inverter: Inverter): MicroInverterDetailFragment {
            val fragment = MicroInverterDetailFragment()
            fragment.system = system
            fragment.inverter = inverter
            val bundle = Bundle()
            bundle.putParcelable("MICROINVERTERS", inverter)
            fragment.arguments = bundle
            return fragment
        }
    }
}
