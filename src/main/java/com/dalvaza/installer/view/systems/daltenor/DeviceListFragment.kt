/*
 * Shows the devices of one type, such as envoys, Q relays, AC batteries or load control kits, for
 * one envoy index of a system in a recycler list. A header invites adding more when fewer devices
 * exist than expected. getDeviceData reads the shared site, or falls back to the fragment's
 * system, to seed the title, the header and deviceStatusList. Each list the view model publishes
 * passes through applyDeviceList, which writes it back into system, filters it by envoy, refills
 * deviceStatusList in place and refreshes the header and the move button. Row, header and toolbar
 * taps go through companion functions that push detail, add, move or count screens onto
 * MainActivity. onResume, API responses and connectivity changes each ask the view model to
 * reload, and system and deviceType must be set before onViewCreated.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentDeviceListBinding
import com.dalvaza.installer.model.data.ChangeMicroData
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.model.data.devices.Ordered
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.devices.Scanned
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAddedInEmeaRegion
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.LoadControlUtils
import com.dalvaza.installer.utils.MoveDevicesToEnvoy
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.listeners.FragmentNavigationListener
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment
import com.dalvaza.installer.view.systems.daltenor.extender.ExtenderDetailFragment
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorDetailsFragment
import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioDetailFragment
import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioPurchaseDetailFragment
import com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter.NonDalvazaLanveDexDetailsFragment
import com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter.NonDalvazaLanveDexEditFragment
import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment
import timber.log.Timber
import view.systems.listeners.DeviceListClickListener
import view.systems.listeners.DeviceTypeClickListener

class DeviceListFragment : EnvoyBaseFragment() {

    /**
     * The system whose device lists are shown; applyDeviceList writes each new list back into it,
     * and onApiResponse replaces it with the shared site when one exists.
     */
    lateinit var system: EnSystem
    lateinit var deviceType : DeviceType
    /**
     * When true, getDeviceData expects two envoys instead of one and also sets the site's expected
     * envoy count to 2.
     */
    private var isAddEnvoyForIQ7G = false
    /**
     * Compared with each device's envoyRefId and each count entry's envoyId to pick the devices
     * and expected counts of a single envoy.
     */
    private var envoyIndex = 0
    private lateinit var binding: FragmentDeviceListBinding
    /**
     * Set by the move callback in onMoveDevicesClick and shown in the move success message.
     */
    lateinit var selectedEnvoySN : String
    private var fragmentNavigationListener : FragmentNavigationListener? = null

    /**Lazily initialize [DeviceListViewModel]
     */
    private val deviceListViewModel by viewModels<DeviceListViewModel>()
    /**
     * Bound to the main looper; onStop removes any pending run of pairingStatusRunnable so no poll
     * fires after the fragment stops.
     */
    private val pairingStatusHandler = Handler(Looper.getMainLooper())
    private val pairingStatusRunnable = Runnable { pollPairingStatus(this) }
    /**
     * The same list instance is handed to DeviceListAdapter, so it is always cleared and refilled
     * in place and then the adapter is notified; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private val deviceStatusList = ArrayList<Device>()

    /**
     * The functions take the fragment as a parameter instead of using this, so the click listener
     * classes can call them with the fragment they hold.
     */
    companion object {

        /**Factory method to create [DeviceListFragment] instances.
         *
         * @param system [EnSystem] associated with devices.
         */
        fun newInstance(system: EnSystem, deviceType: DeviceType, isAddEnvoyForIQ7G : Boolean = false,
                        envoyIndex : Int, fragmentNavigationListener : FragmentNavigationListener?= null) =
            DeviceListFragment().apply {
                // The fields are assigned directly, so onCreate finds deviceType and system
                // already initialized and skips reading them back from the arguments.
                this.system = system
                this.deviceType = deviceType
                this.isAddEnvoyForIQ7G = isAddEnvoyForIQ7G
                this.envoyIndex = envoyIndex
                this.fragmentNavigationListener = fragmentNavigationListener
                // The system, the device type name, the IQ7G flag and the envoy index are saved.
                // The type is stored by enum name so that DeviceType.valueOf in onCreate can
                // restore it.
                arguments = Bundle().apply {
                    putParcelable("SYSTEM", system)
                    putString("device_type", deviceType.name)
                    putBoolean("is_add_envoy_for_iq7g", isAddEnvoyForIQ7G)
                    putInt("envoy_index", envoyIndex)
                }
            }

        /**Updates header [FragmentDeviceListBinding] with count of existing and available number
         * of devices.
         *
         * @param binding [FragmentDeviceListBinding] instance.
         * @param deviceData [Triple] instance containing the devices, the expected device count and the device title.
         */
        @JvmStatic
        private fun updateHeader(fragment: DeviceListFragment, binding: FragmentDeviceListBinding,
                                 deviceData: Triple<List<Any>?,Int, String>) {
            // The header is shown only when the expected count is greater than the number of
            // devices present, and a null list counts as empty. For example, an expected count of
            // 3 with one device gives 2 in the "can be added" text; an expected count of 1 with
            // one device hides the header.
            with(binding.addMoreDevice) {
                val visibility =
                    if ((deviceData.second > (deviceData.first?.size ?: 0))) {
                        // For load control kits, a first item that is Ordered hides the prompt.
                        // getDeviceData puts scanned kits before ordered ones, so this holds only
                        // when no scanned kit is in the list.
                        if ((deviceData.first?.size ?: 0) > 0 && fragment.deviceType == DeviceType.LOAD_CONTROL_KIT && deviceData.first?.get(0) is Ordered) {
                            View.GONE
                        } else {
                            val dataSize = deviceData.first?.size ?: 0
                            // Number of devices still missing, expected minus present; it is at
                            // least 1 here because of the enclosing check.
                            val defectCount = deviceData.second - dataSize
                            val deviceInfo = fragment.getString(R.string.s_can_be_added,
                                fragment.resources.getQuantityString(
                                    when(fragment.deviceType) {
                                        DeviceType.NON_DALVAZA_PV -> R.plurals.number_of_string_inverters
                                        DeviceType.ENVOY -> R.plurals.number_of_envoys
                                        DeviceType.Q_RELAY -> R.plurals.number_of_qrelays
                                        DeviceType.ENCHARGE -> R.plurals.number_of_encharges
                                        DeviceType.EXTENDER -> R.plurals.number_of_extenders
                                        DeviceType.SOLROVO -> R.plurals.number_of_enpowers
                                        DeviceType.LOAD_CONTROL_KIT -> R.plurals.number_of_load_control_kit
                                        else -> R.plurals.numberOfBatteries
                                    },
                                defectCount, defectCount))
                            tvDeviceTitle.text = deviceInfo
                            // When a non-Dalvaza PV inverter is already added in the EMEA region
                            // on the connected envoy, the prompt wording is replaced.
                            if (fragment.deviceType == DeviceType.NON_DALVAZA_PV && fragment.system.isSystemHasNonDalvazaPvAddedInEmeaRegion(fragment.context,
                                    PreferencesManager.getInstance(fragment.context)?.connectedEnvoySerialNumber, null)) {
                                tvScanDevice.text = fragment.getString(R.string.tap_here_to_add_it)
                            }
                            // The prompt tap goes to DeviceListClickListener with code 1, while
                            // the toolbar back button uses code 0.
                            tvScanDevice.setOnClickListener(DeviceListClickListener(fragment, 1))
                            View.VISIBLE
                        }
                    } else {
                        View.GONE
                    }
                // One visibility is applied to the whole header, so the GONE branches leave the
                // title and tap listener set by an earlier call untouched but hidden.
                root.visibility = visibility
            }
        }

        /**Sets [EnSystem] devices data to [DeviceListAdapter].
         *
         * @param binding [FragmentDeviceListBinding] instance.
         * @param devices List of the devices changes happened in the platform.
         */
        @JvmStatic
        private fun applyDeviceList(fragment: DeviceListFragment, binding: FragmentDeviceListBinding,
                                    devices: List<Any>?) {
            // A null list from the view model changes neither system nor the shown rows.
            devices ?: return
            with(fragment) {
                // Stores the new list in the system field for the current type. Load control kits
                // are instead split into scanned and ordered lists, and types with no branch store
                // nothing.
                when (deviceType) {
                    DeviceType.ENVOY -> system.envoys = devices as List<Envoy>
                    DeviceType.NON_DALVAZA_PV -> system.nonDalvazaPvs =
                        devices as List<NonDalvazaLanveDex>
                    DeviceType.Q_RELAY -> system.nsrs = devices as List<TorriLia>
                    DeviceType.AC_BATTERIES -> system.batteries = devices as List<Battery>
                    DeviceType.ENCHARGE -> system.encharges = devices as List<EnsembleDevice>
                    DeviceType.EXTENDER -> system.extenders = devices as? ArrayList<Extender>
                    DeviceType.SOLROVO -> system.solroVo = devices as List<EnsembleDevice>
                    DeviceType.LOAD_CONTROL_KIT -> {
                        val scanned = ArrayList<Scanned>()
                        val ordered = ArrayList<Ordered>()
                        // The two type checks are independent. Items that are neither Scanned nor
                        // Ordered are dropped, and nothing is written when quaviLio is null.
                        devices.forEach {
                            if (it is Scanned) {
                                scanned.add(it)
                            }
                            if (it is Ordered) {
                                ordered.add(it)
                            }
                        }
                        system.quaviLio?.scanned = scanned
                        system.quaviLio?.ordered = ordered
                    }
                    else -> { /*No-Impl*/ }
                }
                // Only envoys, Q relays and AC batteries are narrowed to the current envoy, and
                // they are read back from system after the assignment above. Every other type is
                // shown as received. For example, with envoyIndex 1 and Q relays whose envoyRefId
                // values are 0, 1 and 1, two rows are shown.
                var updatedDeviceList: List<Any>? = devices
                when (deviceType) {
                    DeviceType.ENVOY -> {
                        updatedDeviceList =
                            system.envoys?.filter { item ->
                                item.envoyRefId == envoyIndex
                            }
                    }
                    DeviceType.Q_RELAY -> {
                        updatedDeviceList =
                            system.nsrs?.filter { item ->
                                item.envoyRefId == envoyIndex
                            }
                    }
                    DeviceType.AC_BATTERIES -> {
                        updatedDeviceList =
                            system.batteries?.filter { item ->
                                item.envoyRefId == envoyIndex
                            }
                    }
                    else -> { /*No-IMPL */ }
                }
                // Refills the adapter's list in place rather than replacing it.
                deviceStatusList.clear()
                updatedDeviceList?.let { deviceStatusList.addAll(it as Collection<Device>) }
                // The header counts come from getDeviceData, which prefers the shared site over
                // the list just applied, so the header and the rows can differ when the two
                // disagree.
                updateHeader(fragment, binding, fragment.getDeviceData())
                // The move button is shown only for a non-empty Q relay or AC battery list, and
                // only when the view model allows moving for this envoy; this overrides what
                // updateUI set at startup.
                binding.tvMoveMicros.visibility = if(updatedDeviceList.isNullOrEmpty()) View.GONE
                else if(deviceType == DeviceType.Q_RELAY && deviceListViewModel.shouldShowMoveDevicesForTorriLia(system,
                        envoyIndex)) {
                    View.VISIBLE
                } else if (deviceType == DeviceType.AC_BATTERIES && deviceListViewModel.shouldShowMoveDevicesForACBattery(context,
                        system, envoyIndex)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // Redraws every row, since the whole list may have changed.
                binding.rvEnvoyList.adapter?.notifyDataSetChanged()
            }
        }

        // Each row's view tag carries its device, and the device type decides which detail screen
        // is pushed with MainActivity.addFragment. The host must be a MainActivity for the casts
        // to succeed. Types with no branch show a toast instead.
        @JvmStatic
        private fun onDeviceItemClick(fragment: DeviceListFragment, rvEnvoyList: RecyclerView, view: View) {
            when (fragment.deviceType) {
                DeviceType.ENVOY -> (fragment.activity as MainActivity).addFragment(
                    EnvoyDetailsFragment.newInstance((view.tag as Envoy), fragment.system),
                    false,
                    true
                )

                DeviceType.NON_DALVAZA_PV -> (fragment.activity as MainActivity).addFragment(
                    NonDalvazaLanveDexDetailsFragment.newInstance(
                        (view.tag as NonDalvazaLanveDex),
                    fragment.system
                    ),
                    false,
                    true
                )

                // The tag may be either a TorriLia or a plain EnsembleDevice. The latter is wrapped
                // so the detail screen always receives a TorriLia.
                DeviceType.Q_RELAY -> (fragment.activity as MainActivity).addFragment(
                    TorriliaDetailFragment.newInstance(
                        if (view.tag is TorriLia) view.tag as TorriLia
                        else TorriLia(view.tag as EnsembleDevice),
                        fragment.system,
                        fragment.envoyIndex
                    ),
                    false,
                    true
                )

                DeviceType.ENCHARGE -> (fragment.activity as MainActivity).addFragment(
                    EnchargeDetailFragment.newInstance(
                        view.tag as EnsembleDevice,
                        fragment.system,
                        fragment.deviceType
                    ),
                    false,
                    true
                )

                DeviceType.SOLROVO -> (fragment.activity as MainActivity).addFragment(
                    SolrovoDetailFragment.newInstance(
                        view.tag as EnsembleDevice,
                        fragment.system,
                        fragment.deviceType,
                        fragment.envoyIndex
                    ),
                    false,
                    true
                )

                // As with Q relays, a plain EnsembleDevice tag is wrapped so the detail screen
                // always gets a Battery.
                DeviceType.AC_BATTERIES -> (fragment.activity as MainActivity).addFragment(
                    AcBatteryDetailFragment.newInstance(
                        if (view.tag is Battery) view.tag as Battery
                        else Battery(view.tag as EnsembleDevice),
                        fragment.system,
                        fragment.envoyIndex
                    ),
                    false,
                    true
                )

                DeviceType.LOAD_CONTROL_KIT -> {
                    // Ordered kits open the purchase detail screen; any other tag is treated as a
                    // Scanned kit.
                    if (view.tag is Ordered) {
                        (fragment.activity as MainActivity).addFragment(
                            QuaviLioPurchaseDetailFragment.newInstance(
                                view.tag as Ordered,
                                fragment.system
                            ),
                            false,
                            true
                        )
                    } else {
                        (fragment.activity as MainActivity).addFragment(
                            QuaviLioDetailFragment.newInstance(
                                view.tag as Scanned,
                                fragment.system
                            ),
                            false,
                            true
                        )
                    }
                }

                DeviceType.EXTENDER -> (fragment.activity as MainActivity).addFragment(
                    ExtenderDetailFragment.newInstance(
                        view.tag as Extender,
                        fragment.system,
                        fragment.deviceType
                    ),
                    false,
                    true
                )

                // The generator tag is cast to a nullable type, so a row without a tag passes null
                // to the detail screen.
                DeviceType.GENERATOR -> (fragment.activity as MainActivity).addFragment(
                    GeneratorDetailsFragment.newInstance(
                        view.tag as GeneratorSettings?,
                        fragment.system,
                        fragment.deviceType
                    ),
                    false,
                    true
                )

                else -> Utility.showToast(
                    rvEnvoyList.context,
                    fragment.getString(R.string.no_details_available)
                )
            }
        }

        // Runs only when hosted by a MainActivity. Non-Dalvaza PV inverters open the edit screen
        // with no existing inverter, so a new one is entered. Every other type opens serial number
        // entry for the current envoy index.
        @JvmStatic
        fun onAddDeviceClick(fragment: DeviceListFragment, v: View) {
            if (fragment.activity is MainActivity) {
                if(fragment.deviceType == DeviceType.NON_DALVAZA_PV) {
                    (fragment.activity as MainActivity).addFragment(
                        NonDalvazaLanveDexEditFragment.newInstance(
                            null, fragment.system
                        ),
                        false, true
                    )
                } else {
                    // A null envoy list counts as zero, so a load control kit cannot be added
                    // until the system has an envoy; the error dialog is shown instead and nothing
                    // is pushed.
                    if((fragment.system.envoys?.size ?: 0) == 0 &&  fragment.deviceType == DeviceType.LOAD_CONTROL_KIT){
                        DialogUtils.showErrorDialog(
                            title = fragment.getString(R.string.error),
                            message = fragment.getString(R.string.please_add_envoys),
                            positiveButtonText = fragment.getString(R.string.ok),
                            fragmentManager = fragment.activity?.supportFragmentManager,
                        )
                        return
                    }
                    (fragment.activity as MainActivity).addFragment(
                        AddDeviceSerialNumbersFragment.newInstance(
                            fragment.system,
                            fragment.deviceType, envoyIndex = fragment.envoyIndex
                        ),
                        false, true
                    )
                }
            }
        }

        // The dialog lets the user choose where to move the devices. Its callback starts the move
        // in the view model with the chosen envoy and serial number, and keeps the serial number
        // for the success message that the responseData observer shows later.
        @JvmStatic
        fun onMoveDevicesClick(fragment: DeviceListFragment, deviceType: DeviceType, view: View) {
            val moveDevicesToTorriLia = object : MoveDevicesToEnvoy {
                override fun onMoveDevicesToEnvoy(
                    envoyIndex: Int,
                    selectedEnvoySerialNumber : String,
                    deviceList: ArrayList<ChangeMicroData>
                ) {
                    fragment.deviceListViewModel.moveDeviceToDifferentEnvoy(
                        fragment.system,
                        envoyIndex,
                        selectedEnvoySerialNumber,
                        deviceList,
                        deviceType
                    )
                    fragment.selectedEnvoySN = selectedEnvoySerialNumber.toString()
                }
            }
            DialogUtils.showMoveNonEnsembleDialog(
                fragment,
                fragment.system,
                fragment.envoyIndex,
                deviceType,
                moveDevicesToTorriLia,
                fragment.activity?.supportFragmentManager,
            )
        }
        // Only load control kits react; they open the device count screen in its add-new-device
        // mode.
        @JvmStatic
        fun onAddNewKitClick(fragment: DeviceListFragment, deviceType: DeviceType, view: View)
        {
            if (fragment.activity is MainActivity && deviceType == DeviceType.LOAD_CONTROL_KIT) {
                (fragment.activity as? MainActivity)?.addFragment(
                    DeviceCountFragment.newInstance(
                        fragment.system, isAddNewDeviceClicked = true
                    ),
                    false, true
                )
            }
        }
        
        // Delegates to the activity's back handling, so the list is popped like any other back
        // press.
        @JvmStatic
        fun onNavigationBack(fragment: DeviceListFragment, view: View) {
            fragment.activity?.onBackPressed()
        }

        // Run by pairingStatusRunnable; each run asks the view model for the ensemble pairing
        // status once.
        @JvmStatic
        private fun pollPairingStatus(fragment: DeviceListFragment) {
            fragment.deviceListViewModel.getEnsemblePairingStatus()
        }
        // Any non-null response shows the dialog, which names AC batteries or Q relays and the
        // target serial number. A null response does nothing.
        @JvmStatic
        private fun showMoveSuccessDialog(fragment: DeviceListFragment, success: Boolean?){
            success?.let {
                DialogUtils.showBasicDialog(
                    context = fragment.context,
                    message = String.format(
                        fragment.getString(R.string.successfully_moved_non_ensemble_device),
                        if(fragment.deviceType == DeviceType.AC_BATTERIES)
                            fragment.getString(R.string.ac_batteries)
                        else
                            fragment.getString(R.string.q_relays),
                        fragment.selectedEnvoySN),
                    positiveButtonText = fragment.getString(R.string.ok),
                    title = null, negativeButtonText = null, positiveClickListener = null
                )
                // Reloads the list so moved devices leave it. Resetting responseData to null means
                // the observer's next delivery finds null and skips the dialog.
                with(fragment.deviceListViewModel) {
                    getDevices(fragment.deviceType)
                    // clears the move device response data
                    responseData.value = null
                }
            }
        }
    }
    /**
     * Reloads on every resume, so returning from a detail, add or move screen shows the current
     * devices.
     */
    override fun onResume() {
        super.onResume()
        deviceListViewModel.getDevices(deviceType)
    }

    /**
     * The title and the initial rows both come from one getDeviceData call. Observers are
     * registered before the adapter is created, and the initial rows are copied into
     * deviceStatusList after the adapter is created, into the same list instance the adapter was
     * given.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val deviceData = getDeviceData()
        updateNavigationBar(binding, deviceData.third)
        setUpViewModel(binding)
        setupUi(binding)
        deviceData.first?.let {
            deviceStatusList.clear()
            deviceStatusList.addAll(it)
        }
    }

    /**
     * Stops pending pairing status polls when the fragment leaves the screen.
     */
    override fun onStop() {
        super.onStop()
        pairingStatusHandler.removeCallbacks(pairingStatusRunnable)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is kept in a field because the setup functions and companion helpers all
        // reach views through it.
        binding = FragmentDeviceListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Restores the fields from the arguments when the fragment is recreated without the factory.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Factory-made instances already have these fields set, so the arguments are read only
        // when the fields are uninitialized, as after the fragment is recreated. The envoy index
        // and the IQ7G flag are read back from the arguments when present; the listener falls
        // back to its default here.
        if(!::deviceType.isInitialized) {
            arguments?.apply {
                if(containsKey("device_type")) getString("device_type")?.let {
                    deviceType = DeviceType.valueOf(it)
                }
            }
        }
        if(!::system.isInitialized) {
            arguments?.apply {
                if(containsKey("SYSTEM")) getParcelable<EnSystem>("SYSTEM")?.let {
                    system = it
                }
            }
        }
        // The current field values serve as defaults, so a missing key keeps what the factory set.
        arguments?.apply {
            isAddEnvoyForIQ7G = getBoolean("is_add_envoy_for_iq7g", isAddEnvoyForIQ7G)
            envoyIndex = getInt("envoy_index", envoyIndex)
        }
        Timber.i("DeviceListFragment", "$deviceType List Screen started")
    }
    /**Initializes all bindings for [DeviceListViewModel]. Binding components are listed below.
     *  1. Loading observer to show or hide loading
     *  2. Phone to Envoy connection observer to update the connection ribbon and AP mode
     *  3. Device list observer to set devices to UI
     *  4. Move device response observer to show the move result
     *  5. Error observer to show error dialogs
     *
     * @param binding [FragmentDeviceListBinding] instance.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setUpViewModel(binding: FragmentDeviceListBinding) {
        // The view model receives the system before any observer is registered.
        with(deviceListViewModel) {
            updateSystemData(this@DeviceListFragment.system)
            // With pull-to-refresh disabled, a blocking dialog shows for any non-null message.
            // Otherwise the dialog is hidden and the refresh spinner runs only for a non-empty
            // message.
            loading.observe(viewLifecycleOwner) { message ->
                if (binding.layoutPullToRefresh.isDisabled) {
                    DialogUtils.showDialog(activity, message != null, message)
                } else {
                    DialogUtils.showDialog(activity, false)
                    binding.layoutPullToRefresh.setRefreshing(!message.isNullOrEmpty())
                }
            }
            // A null connection value shows as disconnected on the ribbon. The pull-to-refresh
            // state is recomputed, and the adapter, if already set, gets the new AP mode and
            // redraws every row.
            isPhoneEnvoyConnected().observe(viewLifecycleOwner) { isConnected ->
                this@DeviceListFragment.binding.connectionRibbonView.updateStatus(isConnected == true)
                updatePullToRefresh(binding.layoutPullToRefresh)
                (binding.rvEnvoyList.adapter as? DeviceListAdapter<*>)?.let { adapter ->
                    adapter.setInApMode(isConnected)
                    adapter.notifyDataSetChanged()
                }
            }
            // Every list the view model publishes goes through applyDeviceList, which also
            // refreshes the header and the move button.
            deviceList.observe(viewLifecycleOwner) {
                applyDeviceList(this@DeviceListFragment, binding, it)
            }
            responseData.observe(viewLifecycleOwner) {
                showMoveSuccessDialog(this@DeviceListFragment, it)
            }
            // Envoy errors get the envoy error title; every other error type gets the server error
            // title.
            error.observe(viewLifecycleOwner) { error ->
                error?.let {
                    DialogUtils.showErrorDialog(
                        title = getString(if (it.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error),
                        message = it.message,
                        positiveButtonText = getString(R.string.ok),
                        fragmentManager = activity?.supportFragmentManager,
                    )
                }
            }
        }
    }

    /**
     * The EMEA non-Dalvaza PV flag is computed once here for the adapter and is not recomputed
     * when the list reloads.
     */
    private fun setupUi(binding: FragmentDeviceListBinding) {
        updatePullToRefresh(binding.layoutPullToRefresh)
        updateUI(binding, deviceType)
        with(binding.rvEnvoyList) {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = DeviceListAdapter(
                deviceStatusList,
                deviceType,
                system.isSystemHasNonDalvazaPvAddedInEmeaRegion(context,
                    PreferencesManager.getInstance(context)?.connectedEnvoySerialNumber, null)
            ) { view -> onDeviceItemClick(this@DeviceListFragment, this, view) }
        }
        // A pull-down reload passes true as the second argument to getDevices, unlike the other
        // reload calls in this fragment.
        binding.layoutPullToRefresh.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                deviceListViewModel.getDevices(deviceType, true)
            }
        })
    }

    /**
     * The add-new-kit button is shown for load control kits only when exactly one kit is active
     * and the gating flag is on; with two active kits its visibility is left as the layout set it.
     * The later else branch hides tvMoveMicros for load control kits in every case.
     */
    private fun updateUI(binding: FragmentDeviceListBinding, deviceType: DeviceType) {
        if(deviceType == DeviceType.LOAD_CONTROL_KIT){
                if (LoadControlUtils.getActiveLoadControlKits(system) == 1 &&
                    AbGatingManager.isAbGatedFor(this.context,"ITK_LC_Paywall")) {
                        binding.btnAddNewKit.visibility = View.VISIBLE
                        binding.tvMoveMicros.visibility = View.GONE
                   }
        } else {
            binding.btnAddNewKit.visibility = View.GONE
        }

        // Q relays and AC batteries each ask the view model whether moving is allowed for this
        // envoy; the AC battery check also takes the context.
        if (deviceType == DeviceType.Q_RELAY || deviceType == DeviceType.AC_BATTERIES) {
            binding.tvMoveMicros.visibility = if (deviceType == DeviceType.Q_RELAY) {
                if (deviceListViewModel.shouldShowMoveDevicesForTorriLia(system, envoyIndex)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            else if (deviceListViewModel.shouldShowMoveDevicesForACBattery(context, system, envoyIndex)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // tvMoveMicros uses action code 0 and btnAddNewKit uses action code 1 on
            // DeviceTypeClickListener, with the same fragment and device type.
            binding.tvMoveMicros.setOnClickListener(DeviceTypeClickListener(this, deviceType, 0))
        } else {
            binding.tvMoveMicros.visibility = View.GONE
        }
        binding.btnAddNewKit.setOnClickListener(DeviceTypeClickListener(this, deviceType, 1))
    }

    /**Updates page title of device list.
     *
     * @param binding [FragmentDeviceListBinding] instance.
     */
    private fun updateNavigationBar(
        binding: FragmentDeviceListBinding,
        title: String?,
        subTitle: String? = null
    ) {
        // A null title is shown as empty text, and the back icon is handled through
        // DeviceListClickListener with code 0.
        with(binding.tbHome) {
            addHeaderTitles(title ?: "", subTitle)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener(DeviceListClickListener(this@DeviceListFragment, 0))
        }
    }
    /** Get Device Data
     * @return data
     */
    private fun getDeviceData():Triple<List<Device>?, Int, String>{
        // Types with no branch return no list and a zero count. If an exception is thrown, it is
        // logged and whatever was assigned before it is returned.
        var deviceCount = 0
        var deviceData: List<Device>? = null
        var title = ""
        try {
            // The site from SiteDataManager is read first; the fragment's own system is used only
            // when no site is loaded.
            val site = SiteDataManager.instance.site ?: system
            // Expected counts come from the count entry whose envoyId equals envoyIndex; when none
            // matches, every expected count below is 0 and the header stays hidden.
            val envoy = site.multiEnvoyDeviceCount?.run {
                firstOrNull { item ->
                    item.envoyId == envoyIndex
                }
            }
            when(deviceType) {
                DeviceType.ENVOY -> {
                    // Besides returning 2, the IQ7G case writes expectedEnvoyCount on the site
                    // object itself. For example, with one envoy present the header then offers
                    // one more envoy; without the flag it would be hidden.
                    deviceCount = if(isAddEnvoyForIQ7G){
                                    Timber.i("user selected Add Envoy for IQ7G, so incrementing envoy count 1")
                                    site.expectedEnvoyCount = 2
                                    2
                                } else 1
                    deviceData = site.envoys?.run {
                        filter { item -> item.envoyRefId == envoyIndex }
                    }
                    title = getString(R.string.envoy)
                }
                DeviceType.NON_DALVAZA_PV -> {
                    deviceCount = envoy?.expThirdPartyPvCount ?: 0
                    deviceData = site.nonDalvazaPvs?.run {
                        // Non-Dalvaza PV inverters are not filtered by envoy. Entries with a
                        // positive deletedOfflineFrom are left out, and a null value counts as 0
                        // and is kept.
                        filter { item -> (item.deletedOfflineFrom ?: 0) <= 0 }
                    }
                    title = getString(R.string.string_inverter)
                }
                DeviceType.Q_RELAY -> {
                    deviceCount = envoy?.expNsrCount ?: 0
                    deviceData = site.nsrs?.run {
                        filter { item -> item.envoyRefId == envoyIndex }
                    }
                    title = getString(R.string.q_relay)
                }
                DeviceType.ENCHARGE -> {
                    deviceCount = envoy?.expEnchargeCount ?: 0
                    // Encharges, extenders and the entries that follow are taken as stored,
                    // without an envoy filter.
                    deviceData = site.encharges
                    title = getString(R.string.encharge)
                }
                DeviceType.EXTENDER -> {
                    deviceCount = envoy?.expExtenderCount ?: 0
                    deviceData = site.extenders
                    title = getString(R.string.extender)
                }
                DeviceType.SOLROVO -> {
                    deviceCount = envoy?.expSolrovoCount ?: 0
                    deviceData = site.solroVo
                    title = getString(R.string.solrovo)
                }
                DeviceType.AC_BATTERIES ->{
                    deviceCount = envoy?.expAcbCount ?: 0
                    deviceData = site.batteries?.run {
                        filter { item -> item.envoyRefId == envoyIndex }
                    }
                    title = getString(R.string.ac_battery)
                }
                DeviceType.LOAD_CONTROL_KIT -> {
                    deviceCount = envoy?.expLckCount ?: 0
                    // Scanned kits come first and ordered kits are appended after them;
                    // updateHeader depends on this order when it checks the first item.
                    val scanned = LoadControlUtils.filterDeletedLoadControlKits(site)
                    val ordered = site.quaviLio?.ordered
                    deviceData = ArrayList<Device>().apply {
                        scanned?.let { addAll(it) }
                        ordered?.let { addAll(it) }
                    }
                    title = getString(R.string.load_control_kit)
                }
                else -> {}
            }
        } catch (exception: Exception) {
            Timber.e(exception.localizedMessage)
        }
        return Triple(deviceData, deviceCount, title)
    }

    /**
     * After an API call completes, the shared site, when present, becomes the fragment's system
     * and the list is reloaded from the view model.
     */
    override fun onApiResponse(completedApiRequest: SiteDataManager.ApiRequest) {
        super.onApiResponse(completedApiRequest)
        SiteDataManager.instance.site?.let {
            system = it
        }
        deviceListViewModel.getDevices(deviceType)
    }

    /**
     * Reloads whether the connection was gained or lost; the tag is not used here.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        deviceListViewModel.getDevices(deviceType)
    }
}
