/*
 * Lists the devices of one type for a site and opens the matching detail screen when a row is
 * tapped. The type and site come in through newInstance, which sets the fields and also stores
 * them in the arguments so onCreate can restore them after recreation. onViewCreated gets a
 * DeviceListViewModel and observes three of its streams. Loading state drives either a shared
 * progress dialog or the pull-to-refresh spinner, and connectivity drives a status ribbon and the
 * adapter's AP-mode flag. Each new device list is written into the system, copied into the list
 * the adapter holds, and checked against the expected count to offer adding more devices.
 * Connectivity changes, API responses, visibility-hint changes and pull-to-refresh all ask the
 * view model to reload, but only once it exists.
 */
package com.dalvaza.installer.view.systems


import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorDetailsFragment
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import android.app.Application
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Battery
import com.dalvaza.installer.model.data.Device
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.Envoy
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.TorriLia
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.DeviceListAdapter
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.viewmodel.DeviceListViewModel

import timber.log.Timber

/**
 * Fragment that fills a RecyclerView with one device type's entries and reloads them through
 * DeviceListViewModel.
 */
class DeviceListFragment : EnvoyBaseFragment()  {
    /**
     * Set directly by newInstance or restored from arguments in onCreate; onApiResponse may later
     * replace it with SiteDataManager's site.
     */
    lateinit var system: EnSystem
    lateinit var deviceType: DeviceType
    /**
     * The same list instance is handed to DeviceListAdapter, so the deviceList observer clears and
     * refills it in place rather than assigning a new list.
     */
    lateinit var deviceStatusList: List<Device>
    /**
     * Stays null until onViewCreated, so the reload calls made through a safe call before then do
     * nothing.
     */
    var deviceListViewModel :  DeviceListViewModel ?=null
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    var pairingStatusHandler = Handler()

    /**
     * Asks the view model's repository to fetch ensemble pairing status, with the application as
     * context; onStop removes any pending post of it.
     */
    var pairingStatusRunnable= Runnable {
        deviceListViewModel?.let {
            it.repo.fetchEnsemblePairingStatus(it.getApplication<Application>(),null)
        }
    }

    companion object {

        /**
         * Creates a fragment listing devices of the given type for the given system.
         */
        @JvmStatic
        fun newInstance(system: EnSystem, deviceType: DeviceType):  DeviceListFragment {
            // The fields are set for immediate use, and the same values go into the arguments
            // because a fragment recreated by the system gets only its arguments back.
            val fragment = DeviceListFragment()
            fragment.system = system
            fragment.deviceType = deviceType
            val args = Bundle()
            args.putParcelable("SYSTEM",system )
            // The enum is stored by name and turned back with DeviceType.valueOf in onCreate.
            args.putString("device_type",deviceType.name )
            fragment.arguments = args
            return fragment
        }
    }

    init {
        deviceStatusList = ArrayList()
    }

    override fun onConnectivityChange(connected: Boolean) {
        // Reloads this type's devices with false as the second argument; the pull-to-refresh
        // listener is the caller that passes true.
        deviceListViewModel?.getDevices(deviceType,false)

    }

    override fun onApiResponse(completedApiRequest: SiteDataManager.ApiRequest) {
        super.onApiResponse(completedApiRequest)
        // Keeps the local system in step with the manager's current site when one exists, before
        // the list is reloaded.
        SiteDataManager.getInstance().site?.let { system = it }
        deviceListViewModel?.getDevices(deviceType,false)
    }
    /**
     * Returns the device list, the expected count and the toolbar title for the current
     * deviceType. For any type without a branch, GENERATOR included, it returns null, 0 and an
     * empty title. Any exception, for example from getString while detached, is logged and the
     * defaults or values set so far are returned.
     */
    fun getDeviceData ():Triple<List<Device>?,Int,String>{
        var deviceCount = 0
        var deviceList : List<Device>? = null
        var deviceTitle = ""
        try {
            // Prefers the manager's live site and falls back to the fragment's own system when the
            // manager has none.
            val site = SiteDataManager.getInstance().site?: system

            when (deviceType) {
                DeviceType.ENVOY -> {
                    deviceCount = site.expectedEnvoyCount
                    deviceList = site.envoys
                    deviceTitle = getString(R.string.envoy)
                }
                DeviceType.Q_RELAY->{

                    deviceCount =  site.expectedNsrCount
                    deviceList = site.nsrs
                    deviceTitle = getString(R.string.q_relay)
                }
                DeviceType.CHARGE->{

                    deviceCount =  site.expectedEnchargeCount
                    deviceList = site.encharges
                    deviceTitle = getString(R.string.encharge)
                }
                DeviceType.SOLROVO->{
                    deviceCount =  site.expectedSolrovoCount
                    deviceList = site.solroVo
                    deviceTitle = getString(R.string.solrovo)
                }
                DeviceType.BATTERY->{

                    deviceCount =  site.expectedAcbCount
                    deviceList = site.batteries
                    deviceTitle = getString(R.string.ac_battery)
                }
                else -> {}
            }

        }catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
        return  Triple(deviceList,deviceCount,deviceTitle)

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fields are already set when the fragment came from newInstance; after recreation they
        // are uninitialized and must be read back from the arguments.
        if (!::deviceType.isInitialized){
            arguments?.takeIf { it.containsKey("device_type")}?.apply {
                    getString("device_type")?.let {
                        // valueOf throws IllegalArgumentException if the stored name matches no
                        // DeviceType constant.
                        deviceType = DeviceType.valueOf(it)
                    }
            }
        }
        // Same restore for the system parcelable, which is left uninitialized if the key is
        // missing.
        if (!::system.isInitialized){
            arguments?.takeIf { it.containsKey("SYSTEM")}?.apply {
                getParcelable<EnSystem>("SYSTEM")?.let {
                    system = it
                }
            }
        }
        Timber.i(DeviceListFragment::class.java.simpleName, "$deviceType List Screen started")
    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_device_list, container, false)
    }

    override fun onStop() {
        super.onStop()
        pairingStatusHandler.removeCallbacks(pairingStatusRunnable)    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the title is needed here; the list and count are read again each time the device
        // list changes.
        val (_,_,deviceTitle) =  getDeviceData()
        val pullSwipeRefresh = view.findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        val rvEnvoyList = view.findViewById<RecyclerView>(R.id.rvEnvoyList)
        // Called here for the initial state and again whenever connectivity changes; its
        // isDisabled state decides below which progress indicator is used.
        updatePullToRefresh(pullSwipeRefresh)

        val toolbar = view.findViewById<CustomToolbar>(R.id.tbHome)
        toolbar?.let {
            it.addHeaderTitles(deviceTitle,null)
            it.setNavigationIcon(R.drawable.ic_back)
            it.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }

        //region create view model and observer
        deviceListViewModel = ViewModelProviders.of(this).get(DeviceListViewModel::class.java)

        // Hands the current system to the view model before the observers below are attached.
        deviceListViewModel?.updateSystemData(system)
        deviceListViewModel?.loading
            ?.observe(viewLifecycleOwner, Observer { status ->
                // with pull-to-refresh disabled, progress is shown in a dialog instead
                val isAutoRefresh =  pullSwipeRefresh.isDisabled
                 // The dialog lives in Utility, so it is shared beyond this fragment. A non-null
                 // status shows it or updates its message, and a null status dismisses it. An
                 // empty string still counts as a status here and shows the dialog with blank
                 // text.
                 if (isAutoRefresh){
                     val fragmentActivity = activity
                     if (status != null) {
                         // A dialog that is already showing is reused, so successive statuses
                         // change the message in place instead of stacking new dialogs.
                         if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                             fragmentActivity?.let {
                                 Utility.progresDialog = Dialog(it)
                             }
                             Utility.progresDialog?.setCancelable(false)
                             Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                             try {
                                 // show can throw if the activity is no longer in a state to
                                 // display windows; that is printed and the flow continues.
                                 Utility.progresDialog?.show()
                             } catch (exception: Exception) {
                                 exception.printStackTrace()
                             }
                         }
                         val tvMessage =
                             Utility.progresDialog?.findViewById<TextView>(R.id.tvMessage)
                         tvMessage?.apply {
                             text = status }
                     } else {
                         try {
                             if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing)
                                 Utility.progresDialog!!.dismiss()
                         } catch (e: IllegalArgumentException) {
                             // Handle or log or ignore
                         }
                         finally {
                             // Cleared after dismissal, whether it succeeded or not, so the next
                             // status builds a fresh dialog on the current activity.
                             Utility.progresDialog=null
                         }
                     }
                 }else{
                     // With pull-to-refresh enabled, any leftover dialog is dismissed first so
                     // only the swipe spinner shows progress.
                     try {
                         if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing)
                             Utility.progresDialog!!.dismiss()
                     } catch (e: IllegalArgumentException) {
                         // Handle or log or ignore
                     }
                     finally {
                         Utility.progresDialog=null
                     }
                     // For example, a status of "Loading" turns the spinner on, while null or ""
                     // turns it off.
                     pullSwipeRefresh.setRefreshing(!status.isNullOrEmpty())
                 }
            })
        //endregion

        //region set adapter
        rvEnvoyList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Each row's tag carries the model object, and the click handler picks the detail screen
        // from deviceType and casts that tag to the expected class.
        rvEnvoyList.adapter = DeviceListAdapter(deviceStatusList, deviceType,
                View.OnClickListener { view ->
                    when (deviceType) {
                        // The cast to MainActivity throws ClassCastException if the fragment is
                        // hosted elsewhere; the same holds for every branch below.
                        DeviceType.ENVOY -> (activity as MainActivity).addFragment(EnvoyDetailsFragment.newInstance(
                                (view.tag as Envoy),
                                system ),true,true)

                        DeviceType.Q_RELAY -> {
                            val fragment = TorriliaDetailFragment()
                            // The adapter's row tag may be either a ready TorriLia or a raw
                            // EnsembleDevice, so the latter is wrapped. The detail fragment gets
                            // both fields and arguments, so it can rebuild them after recreation.
                            val torriLia = if (view.tag is TorriLia) view.tag as TorriLia
                            else TorriLia(view.tag as EnsembleDevice)
                                // The fields serve the fragment at once, and the arguments, keyed
                                // by DeviceType.Q_RELAY.value, let it restore them after
                                // recreation.
                                fragment.system = system
                                fragment.torriLia = torriLia
                                val args = Bundle().apply {
                                    putParcelable("SYSTEM", system)
                                    putParcelable(DeviceType.Q_RELAY.value, torriLia)
                                }
                                fragment.arguments = args

                                (activity as MainActivity).addFragment(fragment, true, true)
                        }

                        // Battery and Solrovo-type detail screens take the raw EnsembleDevice plus
                        // the type, built through their newInstance factories.
                        DeviceType.CHARGE-> (activity as MainActivity).addFragment(EnchargeDetailFragment.newInstance(
                                (view.tag as EnsembleDevice),
                                system,deviceType ),true,true)

                        DeviceType.SOLROVO -> (activity as MainActivity).addFragment(SolrovoDetailFragment.newInstance(
                            (view.tag as EnsembleDevice),
                            system ,deviceType),true,true)
                        DeviceType.BATTERY ->{
                            // Like Q_RELAY, the tag may already be a Battery or a raw
                            // EnsembleDevice that is wrapped. The detail fragment receives its
                            // data through fields only.
                            val acFragment = AcBatteryDetailFragment()
                            val battery = if (view.tag is Battery) {
                                view.tag as Battery
                            } else {
                                Battery(view.tag as EnsembleDevice)
                            }

                            acFragment.system = system
                            acFragment.battery = battery
                            (activity as MainActivity).addFragment(acFragment, true, true)
                        }

                        // The tag is cast as nullable, so a row with no tag still opens the
                        // generator screen, passing null.
                        DeviceType.GENERATOR ->(activity as MainActivity).addFragment(
                            GeneratorDetailsFragment.newInstance(
                                (view.tag as GeneratorSettings?),
                                system ,deviceType),true,true)
                        else -> {
                            // Types without a detail screen get a long toast, guarded for a
                            // detached context and for any failure while showing it.
                            val message = getString(R.string.no_details_available)
                            context?.let {
                                try {
                                    if (!TextUtils.isEmpty(message)) {
                                        Toast.makeText(it, message, Toast.LENGTH_LONG).show()
                                    }
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                })
        //endregion

        // connectivity status ribbon
        deviceListViewModel?.isPhoneEnvoyConnected?.observe(viewLifecycleOwner,Observer{

            // The ribbon appears only when the system has at least one envoy, and its text comes
            // from the observed connectivity flag, with null treated as false.
            val tvSelroBexStatus = view.findViewById<TextView>(R.id.tvSelroBexStatus)
            tvSelroBexStatus.visibility = if ((system.envoys?.size?:0) >0){
                updateEnvoyStatusRibbon(tvSelroBexStatus,it == true)
                View.VISIBLE
            } else{
                View.GONE
            }
            updatePullToRefresh(pullSwipeRefresh)
            (rvEnvoyList.adapter as? DeviceListAdapter<*>)?.apply {
                // The observed value goes straight into the adapter's isInApMode, and every row is
                // redrawn so it can reflect it.
                isInApMode = it
                notifyDataSetChanged()
            }

        })

        // A user swipe is the only reload that passes true.
        pullSwipeRefresh.setRefreshListener { deviceListViewModel?.getDevices(deviceType,true)}

        deviceListViewModel?.deviceList?.observe(viewLifecycleOwner,
            Observer {
                it?.let { list ->
                when (deviceType) {
                     // The fresh list replaces the matching collection on the system. Types
                     // without a branch, GENERATOR included, are not stored.
                     DeviceType.ENVOY -> system.setEnvoys(list)
                     DeviceType.Q_RELAY->system.setNsrs(list)
                     DeviceType.CHARGE->system.setEncharges(list)
                     DeviceType.SOLROVO -> system.setSolroVo(list)
                    DeviceType.BATTERY -> system.setBatteries(list)
                }
                (deviceStatusList as? ArrayList<Device>)?.let { statusList->
                    statusList.clear()
                    // Refilling the adapter's own list instance lets the single
                    // notifyDataSetChanged at the end redraw the rows.
                    statusList.addAll(list)
                    // The count and current list come from getDeviceData, which reads the
                    // manager's site when one exists, not necessarily the system just updated.
                    val (currentDevices,deviceCount,_) =  getDeviceData()
                    val addMoreDeviceLayout = requireView().findViewById<View>(R.id.addMoreDevice)
                    var visibility = View.GONE

                    // The add-more panel shows only when fewer devices exist than expected. For
                    // example, an expected count of 5 with 3 present gives remainingDevices 2 and
                    // a plural text for 2. With 5 present or more, it stays hidden.
                    if (deviceCount > (currentDevices?.size ?: 0)) {

                        val remainingDevices = deviceCount - (currentDevices?.size ?: 0)
                        addMoreDeviceLayout.findViewById<TextView>(R.id.tvDeviceTitle)?.text = getString(
                            R.string.s_can_be_added,
                            resources.getQuantityString(when (deviceType) {
                                DeviceType.ENVOY -> R.plurals.number_of_envoys
                                DeviceType.Q_RELAY-> R.plurals.number_of_qrelays
                                DeviceType.CHARGE->R.plurals.number_of_encharges
                                // Types other than the four listed, BATTERY included, fall back to
                                // the battery plural. A GENERATOR list never gets here, since its
                                // expected count is 0.
                                DeviceType.SOLROVO -> R.plurals.number_of_enpowers
                                else -> R.plurals.numberOfBatteries
                            }, remainingDevices, remainingDevices))
                        // The scan action opens the serial-number entry screen for this system and
                        // type, and only when hosted by MainActivity.
                        addMoreDeviceLayout.findViewById<TextView>(R.id.tvScanDevice)?.setOnClickListener {
                            if (activity is MainActivity) {
                                (activity as MainActivity).addFragment(
                                        AddDeviceSerialNumbersFragment.newInstance(system, deviceType),
                                        true, true
                                )
                            }
                        }
                        visibility = View.VISIBLE
                    }
                    addMoreDeviceLayout.visibility = visibility

                }
                    // This runs for every non-null list, even if the cast to ArrayList fails and
                    // the list itself was not refilled.
                    rvEnvoyList.adapter?.notifyDataSetChanged()
            }
            })

    }



    /**
     *This can be used determine when your fragment is visible or when visiblity changes
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before onViewCreated the view model is null, so the safe call skips the reload and
        // deviceType is not read.
        deviceListViewModel?.getDevices(deviceType,false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
