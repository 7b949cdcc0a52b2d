/*
 * Shows the micro-inverters of one system in a pull-to-refresh list and reloads them when the view
 * is created, on each pull and on each connectivity change. The fragment hands the system to
 * DeviceListViewModel and then observes its connection flag, device list and loading message. Each
 * device list rebuilds the adapter, and in connected mode only inverters whose envoyRefId equals
 * envoyIndex are kept. Build the fragment with newInstance, because onCreateView reads the system
 * back from the arguments.
 */
package com.dalvaza.installer.view.systems.microvalidation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentMicroInverterValidationListBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.DeviceListViewModel
import com.dalvaza.installer.view.adapter.MicroInverterListAdapter

class MicroInverterValidationListFragment : EnvoyBaseFragment() {

    private lateinit var binding: FragmentMicroInverterValidationListBinding
    private lateinit var system: EnSystem
    private val viewModel: DeviceListViewModel by viewModels()
    /**
     * -1 stays unless the arguments newInstance writes carry the index. A fragment built any other
     * way would match no inverter in connected mode.
     */
    private var envoyIndex: Int = -1

    companion object {
        /**
         * The system and index are kept in the arguments, so onCreateView reads them back, also
         * when the system recreates the fragment.
         */
        fun newInstance(system: EnSystem, envoyIndex: Int): MicroInverterValidationListFragment {
            return MicroInverterValidationListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("SYSTEM", system)
                    putInt("ENVOY_INDEX", envoyIndex)
                }
            }
        }
    }

    /**
     * Both parameters are ignored, so every connectivity callback triggers a reload.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        fetchRequiredData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireArguments and the !! both throw when the arguments or the "SYSTEM" entry are
        // missing.
        system = requireArguments().getParcelable<EnSystem>("SYSTEM")!!
        // The current value is the default, so envoyIndex stays -1 when the key is absent.
        envoyIndex = requireArguments().getInt("ENVOY_INDEX", envoyIndex)
        binding = FragmentMicroInverterValidationListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updatePullToRefresh(binding.layoutPullToRefresh)

        binding.layoutPullToRefresh.refreshListener = object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                fetchRequiredData()
            }
        }

        // This runs before the observers and the first fetch below, so the view model already
        // holds the system when getDevices is first called.
        viewModel.updateSystemData(system)
        // The non-AP note stays until the connection flag arrives, and
        // onPhoneEnvoyConnectedChanged then picks the matching note.
        binding.tvNotePv.text = Utility.getHtmlSpan(getString(R.string.note_pv_production_values_non_ap_mode))

        viewModel.isPhoneEnvoyConnected().observe(viewLifecycleOwner) { onPhoneEnvoyConnectedChanged(it) }
        // filterIsInstance drops entries that are not Inverter, and a null list passes on as null.
        viewModel.deviceList.observe(viewLifecycleOwner) { updateInverterList(it?.filterIsInstance<Inverter>()) }
        viewModel.loading.observe(viewLifecycleOwner) { onErrorMessageChanged(it) }
        updateNavigationBar()
        fetchRequiredData()
    }

    private fun fetchRequiredData() {
        viewModel.getDevices(DeviceType.MICRO_INVERTERS, true)
    }

    private fun updateNavigationBar() {
        binding.tbDetails.apply {
            addHeaderTitles(getString(R.string.microinverter_validation))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { onNavigationClicked(it) }
        }
    }

    /**
     * When pull-to-refresh is disabled, the message goes to a dialog, shown while s is non-null.
     * Otherwise the spinner runs while s is non-empty. An empty string therefore stops the spinner
     * but still shows a dialog in the disabled case.
     */
    private fun onErrorMessageChanged(s: String?) {
        if (binding.layoutPullToRefresh.isDisabled) {
            DialogUtils.showDialog(activity, s != null, s)
        } else {
            binding.layoutPullToRefresh.setRefreshing(!s.isNullOrEmpty())
        }
    }

    private fun onPhoneEnvoyConnectedChanged(b: Boolean?) {
        updatePullToRefresh(binding.layoutPullToRefresh)
        // A null flag counts as not connected.
        binding.connectionRibbonView.updateStatus(b == true)
        if (b == true) {
            binding.tvNotePv.text = Utility.getHtmlSpan(getString(R.string.note_pv_production_values_ap_mode))
        } else {
            binding.tvNotePv.text = Utility.getHtmlSpan(getString(R.string.note_pv_production_values_non_ap_mode))
        }
    }

    private fun updateInverterList(list: List<Inverter>?) {
        // The flag's current value is read here rather than observed, so the list is filtered
        // again only on the next deviceList emission. For example, with envoyIndex 2, inverters
        // with envoyRefId 1 and 2 leave only the second.
        val isConnectedViaEnvoy = viewModel.isPhoneEnvoyConnected().value == true
        val filteredList = if (isConnectedViaEnvoy) {
            list?.filter { it.envoyRefId == envoyIndex }
        } else {
            list
        }
        // A new layout manager and adapter replace the old ones on every update.
        binding.rvMicroInverters.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A null list becomes an empty ArrayList, and row clicks go to the empty handler below.
        binding.rvMicroInverters.adapter = MicroInverterListAdapter(
            ArrayList(filteredList ?: listOf()),
            { onNoOpClick(it) },
            viewModel.isPhoneEnvoyConnected().value == true
        )
    }

    private fun onNavigationClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun onNoOpClick(view: View) {
        // No-op
    }
}
