/*
 * Shows the ensemble devices handed in through the fragment arguments, lets the user pick
 * batteries from them and starts a blackstart on that selection through StartBlackstartViewModel.
 * newInstance stores the list in the arguments, onCreate reads it back, and onViewCreated sets up
 * the view model, list, observers and click listeners. The adapter reports each selection change
 * through onClick, which passes it to the view model and turns the continue button on or off.
 * Dialog cancel actions, the exit LiveData and onDestroy all stop or disconnect the scan before
 * the fragment goes away.
 */
package com.dalvaza.installer.view.support.systemrecovery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentBlackstartEnchargesBinding
import com.dalvaza.installer.model.data.DiscoveredDevices
import com.dalvaza.installer.model.data.OnClickEncharge
import com.dalvaza.installer.model.data.ble.EnsembleDeviceData
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.base.BaseFragment
import timber.log.Timber
import java.util.ArrayList
import java.util.HashMap

class StartBlackstartFragment : BaseFragment(), OnClickEncharge {

    /**
     * Set only in initViewModel, so onDestroy checks isInitialized first, since it can run without
     * onViewCreated ever having run.
     */
    private lateinit var viewModel: StartBlackstartViewModel
    private var binding: FragmentBlackstartEnchargesBinding? = null
    /**
     * Stays null when no arguments were supplied, and is passed as is to both the view model and
     * the adapter.
     */
    private var ensembleDeviceList: List<DiscoveredDevices>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one written in newInstance, or the list stays null.
            ensembleDeviceList = it.getParcelableArrayList<DiscoveredDevices>("KEY_ENSYSTEM")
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.tbSystemRecovery?.findViewById<ImageView>(R.id.ivRefresh)?.visibility = View.VISIBLE
        // This must come first, because observeBleDevices and observeExit read viewModel as soon
        // as they are called.
        initViewModel()
        updateText()
        updateNavigationBar()
        setRecyclerEncharges()
        observeBleDevices()
        onStartBlackstartListener()
        onRefreshListener()
        observeExit()
    }

    private fun onRefreshListener() {
        binding?.tbSystemRecovery?.findViewById<ImageView>(R.id.ivRefresh)?.setOnClickListener {
            viewModel.clearUnidentifiedValuesAndRefetchValues(requireContext())
        }
    }

    private fun observeExit() {
        // Observing with viewLifecycleOwner ties the observer to the view, so it is removed when
        // the view is destroyed.
        viewModel.getExit().observe(viewLifecycleOwner, Observer { isDone ->
            if (isDone) {
                viewModel.stopOrDisconnectScan(true)
                activity?.onBackPressed()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup runs only if initViewModel got as far as assigning the view model.
        if (::viewModel.isInitialized) {
            viewModel.stopOrDisconnectScan(true)
            viewModel.clearAll()
        }
    }

    override fun onClick(ensembleHashMap: HashMap<String, HashMap<DiscoveredDevices, EnsembleDeviceData>>?) {
        viewModel.updateSelectedData(ensembleHashMap)
        // A null map counts as empty, so the button is disabled; a map with one serial key has
        // size 1 and enables it.
        binding?.buttonContinue?.isEnabled = ensembleHashMap.orEmpty().size > 0
    }

    private fun setRecyclerEncharges() {
        binding?.let {
            it.rvEncharges.addItemDecoration(
                DividerItemDecoration(it.rvEncharges.context, DividerItemDecoration.VERTICAL)
            )
            // The adapter starts with an empty selection map and reports changes back through this
            // fragment's onClick.
            it.rvEncharges.adapter = StartBlackstartAdapter(ensembleDeviceList, HashMap(), this@StartBlackstartFragment)
        }
    }

    private fun updateText() {
        binding?.buttonContinue?.text = getString(R.string.start_blackstart)
        binding?.tvNote?.text = getString(R.string.select_iq_batteries)
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this@StartBlackstartFragment)[StartBlackstartViewModel::class.java]
        with(viewModel) {
            updateData(requireContext(), ensembleDeviceList)
            triggerToFetchDeviceData(requireContext(), true)
            // The fetching dialog opens right after the fetch is triggered, and its cancel action
            // stops the scan and leaves the screen.
            DialogUtils.showBlackstartDialog(
                activity,
                true,
                {
                    viewModel.stopOrDisconnectScan(true)
                    activity?.onBackPressed()
                },
                getString(R.string.fetching_device_details),
                false
            )
        }
    }

    private fun updateNavigationBar() = with(binding) {
        this?.tbSystemRecovery?.let {
            it.addHeaderTitles(it.context.getString(R.string.system_recovery))
            it.setNavigationIcon(R.drawable.ic_back)
            it.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    private fun onStartBlackstartListener() {
        binding?.buttonContinue?.setOnClickListener {
            DialogUtils.showBlackstartDialog(
                activity,
                true,
                {
                    viewModel.stopOrDisconnectScan(true)
                    activity?.onBackPressed()
                },
                isBlackstart = true
            )

            // The blackstart dialog is shown before the view model starts going through the
            // selected devices.
            viewModel.iterateDeviceToTriggerBlackstart(requireContext())
        }
    }

    private fun observeBleDevices() = with(viewModel) {
        getStateEnsembleDevice().observe(
            viewLifecycleOwner,
            Observer(::onEnsembleDevicesChanged)
        )

        getDismissDialog().observe(
            viewLifecycleOwner,
            Observer(::onDismissDialogChanged)
        )
    }

    /**
     * Passes the inverse of isScanning as the flag that the other calls pass as true, with an
     * empty cancel action.
     */
    private fun onDismissDialogChanged(isScanning: Boolean) {
        DialogUtils.showBlackstartDialog(
            activity,
            !isScanning,
            {},
            getString(R.string.fetching_device_details)
        )
    }

    private fun onEnsembleDevicesChanged(devices: HashMap<String, EnsembleDeviceData>) {
        // The cast relies on setRecyclerEncharges having set this adapter, which onViewCreated
        // does before it registers this observer.
        Timber.i("#blackstart: Updating to UI")
        (binding?.rvEncharges?.adapter as StartBlackstartAdapter).updateList(devices)
    }

    companion object {
        /**
         * Builds the fragment with the device list stored under the key that onCreate reads.
         */
        fun newInstance(system: ArrayList<DiscoveredDevices>) =
            StartBlackstartFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("KEY_ENSYSTEM", system)
                }
            }
    }
}
