/*
 * A screen that starts a BLE scan for the batteries of one system, shows each battery's discovery
 * state and hands the ones found to the blackstart screen. The system arrives as a parcelable
 * argument. Its battery list feeds both the adapter and StartBlackstartViewModel.initData, and the
 * view model's discovery LiveData drives the adapter and the Continue button. Continue stops the
 * scan, keeps only discovered batteries paired with their scan results and opens
 * StartBlackstartFragment with that list. onDestroy clears the discovery value and stops the scan.
 */
package com.dalvaza.installer.view.support.systemrecovery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentBlackstartEnchargesBinding
import com.dalvaza.installer.model.data.DiscoveredDevices
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.home.MainActivity
import java.util.ArrayList
import java.util.HashMap

class EnchargesDiscoveryFragment : BaseFragment() {
    private val TAG = "EnchargesFragment"
    private lateinit var viewModel: StartBlackstartViewModel


    companion object {
        /**
         * The system is stored under KEY_ENSYSTEM, the key onCreate reads back, and a null system
         * gives an adapter with no rows.
         */
        fun newInstance(enSystem: EnSystem?): EnchargesDiscoveryFragment {
            val fragment = EnchargesDiscoveryFragment()
            val bundle = Bundle()
            bundle.putParcelable("KEY_ENSYSTEM", enSystem)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var binding: FragmentBlackstartEnchargesBinding? = null
    private var enSystem: EnSystem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            enSystem = it.getParcelable("KEY_ENSYSTEM")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentBlackstartEnchargesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // viewModel is lateinit and set in onViewCreated, so it is only touched once the view has
        // been created.
        if (::viewModel.isInitialized) {
            viewModel.getStateEnchargeDiscovery().value = null
            viewModel.stopOrDisconnectScan(false)
        }
    }


    /**
     * Order matters here. The adapter must be set before observing, because the observer casts the
     * RecyclerView's adapter and LiveData delivers any value it already holds as soon as it is
     * observed. The view model must also exist before both the observe call and initData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Initialise viewModel for ble discovery
        initViewModel()
        // Set up the RecyclerView
        setRecyclerEncharges()
        // observe live data from view model for BLE scanning UI
        observeScannedData()
        // Start ble discovery for the encharges of the system
        viewModel.initData(requireContext(), enSystem?.encharges)
        onContinueClick()
        updateNavigationBar()
    }

    private fun initViewModel() {
        // ViewModelProvider(this) scopes the view model to this fragment, so each fragment
        // instance has its own discovery state.
        viewModel = ViewModelProvider(this)[StartBlackstartViewModel::class.java]
    }

    private fun observeScannedData() {
        // The first non-null map that arrives while Continue is disabled enables the button and
        // shows the note. Every map, null included, is forwarded to the adapter, which keeps its
        // previous map on null but still redraws.
        viewModel.getStateEnchargeDiscovery().observe(viewLifecycleOwner) { map ->
            if (binding?.buttonContinue?.isEnabled == false &&
                map != null) {

                binding?.buttonContinue?.isEnabled = true
                binding?.tvNote?.visibility = View.VISIBLE
            }
            (binding?.rvEncharges?.adapter as EnchargesDiscoveryAdapter).updateScannedDataStatus(map)
        }
    }

    private fun setRecyclerEncharges() {
        binding?.let {
            val dividerItemDecoration =
                DividerItemDecoration(it.rvEncharges.context, DividerItemDecoration.VERTICAL)
            it.rvEncharges.addItemDecoration(dividerItemDecoration)
            // Starts with an empty scan map, so every row shows as not communicating until the
            // first discovery update.
            it.rvEncharges.adapter = EnchargesDiscoveryAdapter(enSystem?.encharges, HashMap())
        }
    }

    private fun updateNavigationBar() {
        this.binding?.let {
            it.tbSystemRecovery.apply {
                addHeaderTitles(context.getString(R.string.system_recovery))
                setNavigationIcon(R.drawable.ic_back)
                // The toolbar's back icon acts like the system back button through the host
                // activity.
                setNavigationOnClickListener {
                    this@EnchargesDiscoveryFragment.activity?.onBackPressed()
                }
            }
        }
    }

    private fun onContinueClick() {
        binding?.buttonContinue?.setOnClickListener {
            // The scan is stopped first, and the list is then built from whatever discovery map
            // the view model holds at that moment.
            viewModel.stopOrDisconnectScan(false)
            /*bind the discovered encharges list for blackstart*/
            var blackstartDeviceList: ArrayList<DiscoveredDevices> = ArrayList()
            val devicedDiscovered =
                viewModel.getStateEnchargeDiscovery().value
            // The list keeps the order of the system's battery list. For example, batteries A, B
            // and C, where A is discovered, B is present but not discovered and C is missing from
            // the map, give a list holding only A with its scan result.
            enSystem?.encharges?.forEach { device ->
                if (devicedDiscovered != null && devicedDiscovered.containsKey(device.serialNumber) &&
                        devicedDiscovered[device.serialNumber]!=null && devicedDiscovered[device.serialNumber]!!.discovered){
                    blackstartDeviceList.add(DiscoveredDevices(device,devicedDiscovered[device.serialNumber]?.scanResult))

                }
            }

            (activity as MainActivity).addFragment(
                StartBlackstartFragment.newInstance(blackstartDeviceList),false,true
            )
        }
    }

}
