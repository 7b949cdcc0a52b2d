/*
 * Shows the detail screen for one relay device of a system: its ID, SKU, serial and part numbers,
 * open or closed state, connection status, parent envoy serial, last report time and a profile
 * name with its set or pending state. It also lets the user retire the relay after a confirmation
 * dialog. The system and relay come from newInstance, or from the arguments bundle after
 * recreation; onCreate then wires observers on EnvoyDeviceDetailViewModel and asks it to fetch
 * envoy info, and onViewCreated draws the screen through initUi. Most values come from one of two
 * sources, chosen by whether isPhoneEnvoyConnected is true: the relay's apModeData or its
 * system-level fields. A published updated system swaps the relay and reruns initUi, and a
 * successful delete ends in a dialog that refreshes the system screen and goes back.
 */
package com.dalvaza.installer.view.systems.daltenor.torrilia

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentTorriliaDetailBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.envoy.DeviceType as EnvoyDeviceType
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDeviceDetailViewModel
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The observers registered in onCreate touch binding, which onCreateView assigns; LiveData only
 * delivers once the fragment is started, and by then the view has been inflated.
 */
class TorriliaDetailFragment : EnvoyBaseFragment() {

    private lateinit var binding: FragmentTorriliaDetailBinding
    /**
     * Replaced by the updatedSystem observer when a matching refreshed relay arrives, so readers
     * should not cache it across refreshes.
     */
    lateinit var torriLia: TorriLia
    lateinit var system: EnSystem
    /**
     * Assigned in onCreate; every use goes through safe calls, so a null model simply yields
     * defaults such as a false connection flag.
     */
    var viewModel: EnvoyDeviceDetailViewModel? = null

    private val envoyOptionList = ArrayList<EnvoyOption>()
    /**
     * Compared with each relay's envoyRefId in the updatedSystem observer; it stays -1 when the
     * fragment is rebuilt from arguments, since newInstance is the only place that sets it.
     */
    private var envoyIndex = -1
    class EnvoyOption(private val key: String, private val value: String) : Option() {
        override val title: String get() = key

        override val uniqueId: String get() = value
    }

    /**
     * An unknown connection state counts as not connected, and isNormal decides between the
     * connected and not-connected texts for that mode.
     */
    private fun getSystemStatus(): String {
        val isPhoneEnvoy =
            viewModel?.isPhoneEnvoyConnected()?.value ?: false
        return getString(
            if (torriLia.isNormal(isPhoneEnvoy)) R.string.connected_to_envoy
            else R.string.not_connected_to_envoy
        )
    }

    /**
     * Runs on view creation and again after every updated system, so it rewrites every label and
     * reattaches the delete and refresh listeners each time.
     */
    @SuppressLint("SetTextI18n")
    fun initUi(binding: FragmentTorriliaDetailBinding) {

        updatePullToRefresh(binding.layoutPullToRefresh)

        binding.layoutDetailId.tvStatus.text = getString(R.string.id_caps)
        binding.layoutDetailSkuId.tvStatus.text = getString(R.string.sku_id)
        binding.layoutDetailSerialNo.tvStatus.text = getString(R.string.serial_number)
        binding.layoutDetailPartNo.tvStatus.text = getString(R.string.part_number)
        binding.layoutDetailStatus.tvStatus.text = getString(R.string.status)

        // A null ID or SKU falls back to the not-applicable text; the serial number is never null
        // here, so only an empty serial gets that fallback.
        binding.layoutDetailId.tvStatusValue.text = torriLia.id?.toString() ?: getString(R.string.na)
        binding.layoutDetailSkuId.tvStatusValue.text = torriLia.skuId ?: getString(R.string.na)
        binding.layoutDetailSerialNo.tvStatusValue.text = torriLia.serialNumber.ifEmpty { getString(R.string.na) }
        binding.layoutDetailPartNo.tvStatusValue.text =
            Utility.getValidData(torriLia.apModeData.partNumber,torriLia.partNumber,context)

        updateStatus(binding)
        updateTorriLiaStatus()
        updateZalleRio()

        // Prefers the AP-mode report date; if it yields null, the relay's lastReport is formatted
        // instead, and if that is null too the text becomes not applicable.
        var updatedTimestamp: String? = DateUtils.prettyFormatDate(torriLia.apModeData.lastReportedDate)
        if (updatedTimestamp == null) {
            updatedTimestamp = DateUtils.formatDate(torriLia.lastReport?.toString())
                ?: getString(R.string.na)
        }

        var parentEnvoySrNo = getString(R.string.na)
        // Uses the first envoy whose envoyRefId matches the relay's; with no envoys, no match or a
        // null serial, the label keeps the not-applicable text.
        system.envoys?.firstOrNull { it.envoyRefId == torriLia.envoyRefId }?.let {envoy->
            parentEnvoySrNo = envoy.serialNumber ?: getString(R.string.na)
        }
        binding.tvEnvoy.text = parentEnvoySrNo
        binding.tvLastUpdate.text = getString(R.string.last_reported, updatedTimestamp)

        binding.btDeleteTorriLia.apply {
            // The envoy serial is looked up in the system first and falls back to the relay's own
            // envoySerialNumber; the connection flag defaults to false when unknown.
            visibility = Utility.canDeleteDevice(
                viewModel?.isPhoneEnvoyConnected()?.value ?: false,
                viewModel?.currentEnvoySerialNumber?.value,
                SystemUtils.getEnvoySerialNumber(system, torriLia.envoyRefId) ?: torriLia.envoySerialNumber
            )
            setOnClickListener {
                // analytics data
                val bundleOnDeleteQRelaysClicked = Bundle()
                // The same bundle is logged with both the confirm and the cancel events, so both
                // carry the relay's serial number.
                bundleOnDeleteQRelaysClicked.putString("serialNumber", torriLia.serialNumber)
                val message = getString(R.string.are_you_sure_you_want_to_retire_the, getString(R.string.q_relay))
                DialogUtils.displayConfirmation(activity, message,
                    { di: DialogInterface?, _: Int ->
                        Timber.i("Delete qrelays selected")
                        AnalyticsUtil.getInstance().logEvent(
                            this@TorriliaDetailFragment.context,
                            "Deleting q relays selected", bundleOnDeleteQRelaysClicked
                        )
                        val systemId = system.systemId
                        // Only an explicit false takes the cloud delete; a null connection value
                        // fails this test and goes to the AP-mode delete, for example before the
                        // first connection update arrives.
                        if (viewModel?.isPhoneEnvoyConnected()?.value == false) {
                            viewModel?.deleteDevices(systemId, DeviceType.Q_RELAY.value, arrayListOf(torriLia.serialNumber))
                        } else {
                            // A null part number is sent as an empty string to the AP-mode delete.
                            val partNumber = torriLia.partNumber ?: ""
                            viewModel?.deleteDevicesApMode(systemId, DeviceType.Q_RELAY.value, EnvoyDeviceType.Q_RELAY, partNumber, torriLia.serialNumber)
                        }
                    },
                    { di: DialogInterface?, _: Int ->
                        AnalyticsUtil.getInstance().logEvent(
                            this@TorriliaDetailFragment.context,
                            "Deleting q relays cancelled", bundleOnDeleteQRelaysClicked
                        )
                    },
                    positiveText = getString(R.string.yes),
                    negativeText = getString(R.string.cancel)
                )
            }
        }
        // A pull-to-refresh passes true, whereas connectivity changes and onCreate call
        // fetchEnvoyInfo without arguments.
        binding.layoutPullToRefresh.setRefreshListener { viewModel?.fetchEnvoyInfo(true) }
    }

    private fun setUpDefaults() {

        // one option per envoy, keyed by its serial number
        system.envoys?.let { it ->
            it.forEach { envoy ->
                envoyOptionList.add(
                    EnvoyOption(
                        envoy.serialNumber,
                        envoy.serialNumber
                    )
                )
            }
        }
    }

    /**
     * When connected through the phone, the name comes from the profile held in SiteDataManager;
     * otherwise it is read from the local database for the system's requested profile.
     */
    private fun updateZalleRio() {
        val isPhoneEnvoy =
            viewModel?.isPhoneEnvoyConnected()?.value ?: false
        if (isPhoneEnvoy) {
            val envoyProfile = SiteDataManager.getInstance().envoyProfile
            val profileId = envoyProfile?.selectedProfileId
            var profName = SiteDataManager.getInstance().envoyProfile?.getSelectedProfileName() ?: getString(R.string.not_available)
            // One specific profile ID is shown by name only for systems whose address country is
            // GB; any other country, or a missing address, turns it into the not-available text.
            if (profileId == "5f1502420508ca60028f5b74") {
                if(system.address?.country != "GB"){
                    profName=getString(R.string.not_available)
                }
            }

            binding.tvZalleRio.text = profName
            updateZalleRioState(profName)
        } else {
            // The database lookup runs off the main thread, and the view update is posted back to
            // Dispatchers.Main because views may only be touched there.
            CoroutineScope(Dispatchers.IO).launch {
                val profileName = fetchZalleRioDetails(system.requestedProfile)
                // Update TextView on the main thread
                CoroutineScope(Dispatchers.Main).launch {
                    val profileText = Utility.getValue(context,profileName)
                    binding.tvZalleRio.text = profileText
                    updateZalleRioState(profileText)
                }
            }
        }
    }

    /**
     * Leaves the state label unchanged when the profile text is empty or equals the not-applicable
     * string.
     */
    fun updateZalleRioState(profText: String){
        val isPhoneEnvoy =
            viewModel?.isPhoneEnvoyConnected()?.value ?: false
        if (profText.isNotEmpty() && profText != activity?.getString(R.string.na)) {
            // Phone mode shows pending only when isEnvoyGlobalOk is exactly false, so null counts
            // as set; otherwise any profileStatus other than "set", null included, shows pending.
            binding.tvZalleRioState.text =  if (
                if (isPhoneEnvoy) torriLia.apModeData.isEnvoyGlobalOk == false else torriLia.profileStatus != "set"
            ) activity?.getString(R.string.pending) else activity?.getString(R.string._set)
        }
    }

    private fun updateNavigationBar(binding: FragmentTorriliaDetailBinding) {
        binding.tbTorriliaDetail.apply {
            addHeaderTitles(context.getString(R.string.q_relay))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { this@TorriliaDetailFragment.activity?.onBackPressed() }
        }
    }

    /**
     * Unlike the other checks, an unknown connection state is kept as its own case here and shows
     * not available instead of being treated as false.
     */
    private fun updateTorriLiaStatus() {
        val isPhoneEnvoy =
            viewModel?.isPhoneEnvoyConnected()?.value
        binding.layoutDetailStatus.tvStatusValue.text = when (isPhoneEnvoy) {
            true -> {
                // In phone mode the relay state is a string where only "open" and "closed" are
                // recognised; in the other mode it is a nullable Boolean where true means open.
                when (torriLia.apModeData.relay) {
                    "open" ->  getString(R.string.open)
                    "closed" -> getString(R.string.closed)
                    else ->  getString(R.string.not_available)
                }
            }
            false -> {
                when (torriLia.state) {
                    true -> getString(R.string.open)
                    false -> getString(R.string.closed)
                    else -> getString(R.string.not_available)
                }
            }
            else ->  getString(R.string.not_available)
        }
    }

    /**
     * Updates the status text and the dot colour together, both from isNormal, so the two always
     * agree.
     */
    fun updateStatus(binding: FragmentTorriliaDetailBinding) {
        binding.tvDeviceStatus.text = getSystemStatus()
        val isPhoneEnvoy = viewModel?.isPhoneEnvoyConnected()?.value ?: false
        binding.subStatusIcon.setImageResource(
            if (torriLia.isNormal(isPhoneEnvoy)) R.drawable.shape_round_green
            else R.drawable.shape_round_orange
        )
    }




    companion object {
        /**
         * Also stores system and torriLia in the arguments, so they can be restored after the
         * fragment is recreated. envoyIndex is not stored there.
         */
        fun newInstance(
            torriLia: TorriLia,
            system: EnSystem,
            envoyIndex: Int
        ): TorriliaDetailFragment {
            val args = Bundle()
            // These keys must match the ones read back in onCreate.
            args.putParcelable("SYSTEM", system)
            args.putParcelable(DeviceType.Q_RELAY.value, torriLia)
            val fragment = TorriliaDetailFragment()
            fragment.system = system
            fragment.torriLia = torriLia
            fragment.envoyIndex = envoyIndex
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Refetches on every change, whether the network was gained or lost.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        viewModel?.fetchEnvoyInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("TorriliaDetailFragment", "Screen started")
        // Restores from arguments only when newInstance did not already set the field, which is
        // the case after the system recreates the fragment.
        if (!this::system.isInitialized && arguments?.containsKey("SYSTEM") == true) {
            arguments?.getParcelable<EnSystem>("SYSTEM")?.let {
                system = it
            }
        }
        if (!this::torriLia.isInitialized && arguments?.containsKey(DeviceType.Q_RELAY.value) == true) {
            arguments?.getParcelable<TorriLia>(DeviceType.Q_RELAY.value)?.let {
                torriLia = it
            }
        }

        // Scoped to this fragment, so the view model and its LiveData survive configuration
        // changes together with it.
        viewModel = ViewModelProvider(this)[EnvoyDeviceDetailViewModel::class.java]

        viewModel?.apply {
            loading.observe(this@TorriliaDetailFragment) {
                // With pull-to-refresh disabled, loading is shown as a dialog carrying the message
                // while it is non-null; otherwise the dialog is hidden and the refresh spinner
                // runs while the message is non-empty.
                if (binding.layoutPullToRefresh.isDisabled) DialogUtils.showDialog(activity,
                    it != null, it
                ) else {
                    DialogUtils.showDialog(activity, false)
                    binding.layoutPullToRefresh.setRefreshing(!it.isNullOrEmpty())
                }
            }
            networkError.observe(this@TorriliaDetailFragment) {
                val systemId = system.systemId
                // The retry action always repeats the cloud delete, whichever mode the failed
                // request used.
                Snackbar.make(binding.btDeleteTorriLia, it, Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.retry)) {
                        deleteDevices(systemId, DeviceType.Q_RELAY.value, arrayListOf(torriLia.serialNumber))
                    }.show()
            }
            // Each error message opens a new one-button error dialog.
            mErrorMessage.observe(this@TorriliaDetailFragment) { error: String ->
                val errorDialog = ErrorDialogFragment()
                errorDialog.mTitle = getString(R.string.error)
                errorDialog.mDescription = error
                errorDialog.mPositiveButton = getString(R.string.ok)
                errorDialog.mPositiveButtonColor = R.color.dusty_orange
                DialogUtils.launchDialog(errorDialog, activity?.supportFragmentManager, "")
                Timber.i("Api error $error")
            }
            // A non-null result text is shown in a success dialog; pressing its button triggers
            // the refresh and back navigation.
            apiResult.observe(this@TorriliaDetailFragment) { result ->
                result?.let {
                    val errorDialog = ErrorDialogFragment()
                    errorDialog.mTitle = getString(R.string.success)
                    errorDialog.mDescription = it
                    errorDialog.mErrorIcon = R.drawable.ic_success_icon_green
                    errorDialog.mPositiveButton = getString(R.string.ok)
                    errorDialog.mPositiveButtonColor = R.color.dusty_orange
                    errorDialog.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                        override fun onPositiveButtonClicked() {
                            // Refresh this system's status screen, then go back
                            val systemId = system.systemId
                            (activity as? MainActivity)?.refreshSystemStatusScreen(systemId)
                            this@TorriliaDetailFragment.activity?.onBackPressed()
                        }
                    }
                    DialogUtils.launchDialog(errorDialog, activity?.supportFragmentManager, "")
                }
            }
            // Swaps in the refreshed relay only when one with the same envoy ref equals the
            // current one, so indexOf relies on TorriLia equality; with no match the old instance
            // stays and the screen is redrawn from it.
            updatedSystem.observe(this@TorriliaDetailFragment) { system ->
                system?.nsrs?.let { nsrs ->
                    val parentDevices = nsrs.filter { it.envoyRefId == envoyIndex }
                    val index = parentDevices.indexOf(torriLia)
                    torriLia = if(index != -1) parentDevices[index] else torriLia
                    initUi(binding)
                }
            }
            // Each connection change redraws the ribbon, treating null as disconnected, and
            // recomputes the delete button visibility and the status line.
            isPhoneEnvoyConnected().observe(this@TorriliaDetailFragment) { isPhoneEnvoy ->
                updatePullToRefresh(binding.layoutPullToRefresh)
                binding.connectionRibbonView.updateStatus(isPhoneEnvoy == true)
                binding.btDeleteTorriLia.apply {
                    visibility = Utility.canDeleteDevice(
                        viewModel?.isPhoneEnvoyConnected()?.value ?: false,
                        viewModel?.currentEnvoySerialNumber?.value,
                        SystemUtils.getEnvoySerialNumber(system, torriLia.envoyRefId) ?: torriLia.envoySerialNumber
                    )
                }
                updateStatus(binding)
            }
            responseData.observe(this@TorriliaDetailFragment){ isChanged ->
                if (isChanged == true) {
                    // A true result is confirmed with a snackbar when the device is online, or
                    // with a dialog saying it will sync later when offline; false or null shows
                    // the failure toast.
                    if (NetworkUtility.isDeviceOnLine(context)) {
                        Utility.showSnackBar(
                            binding.tvEnvoyChange,
                            R.string.envoy_changed_successfully,
                            activity?.findViewById<View>(2131296438)
                        )
                    } else {
                        DialogUtils.showErrorDialog(
                            context?.getString(R.string.change_envoy),
                            getString(R.string.envoy_changed_but_connection_error_will_sync_later), null,
                            getString(R.string.ok), null, null, null, R.color.dusty_orange, -1, false,
                            R.drawable.ic_success_icon_green, 1, false, false, null,
                            this@TorriliaDetailFragment.requireActivity().supportFragmentManager
                        )
                    }
                } else {
                    Utility.showToast(context, getString(R.string.envoy_changed_failed))
                }
            }
        }

        // The view model gets the system before the first fetch, so it has data to report through
        // updatedSystem.
        viewModel?.updateSystemData(system)
        viewModel?.fetchEnvoyInfo()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTorriliaDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The navigation bar and envoy options are set up before initUi fills in the device data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar(binding)
        setUpDefaults()
        initUi(binding)
    }

    /**
     * Produces the profile name with its version in parentheses when a version exists, for example
     * "Basic" with version 3 gives "Basic(3)"; it returns null when no profile is requested or the
     * app's database helper is not available.
     */
    private suspend fun fetchZalleRioDetails(requestedProfile: String?): String? {
        return withContext(Dispatchers.IO) {
            if (requestedProfile != null) {
                (activity?.application as? ITKApplication)?.databaseHelper?.let { db ->
                    val zalleRio = db.zalleRioDao().getZalleRioById(requestedProfile)
                    "${zalleRio?.name}${zalleRio?.version?.let { "($it)" } ?: ""}"
                }
            } else {
                null
            }
        }
    }
}
