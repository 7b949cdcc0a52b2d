/*
 * Runs the integrator gateway validation screen. onViewCreated sets up the toolbar and an empty
 * status list, subscribes to the view model's LiveData, then asks the view model for gateway info
 * and meter data. The system comes from newInstance, and onCreate reads it back from the arguments
 * when the fragment is rebuilt without it. The view model supplies the status list, the error and
 * success text, and the phone-to-envoy connection flag, and the observers put them on screen. A
 * change in connectivity fetches the gateway info again.
 */
package com.dalvaza.installer.integratorgateway

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentIntegratorGatewayValidationBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.view.base.NetworkCallbackState
import dagger.hilt.android.AndroidEntryPoint

/**
 * The annotation makes Hilt generate the Hilt_ base class this fragment extends.
 */
@AndroidEntryPoint
class IntegratorGatewayValidationFragment : Hilt_IntegratorGatewayValidationFragment() {

    private lateinit var binding: FragmentIntegratorGatewayValidationBinding
    private val viewModel: IntegratorGatewayValidationViewModel by viewModels()
    private lateinit var system: EnSystem
    private lateinit var integratorGatewayData: IntegratorGatewayData

    companion object {
        /**
         * Stores the system twice: as a field for immediate use and under "SYSTEM" in the
         * arguments so it survives recreation.
         */
        fun newInstance(
            system: EnSystem,
            integratorGatewayData: IntegratorGatewayData
        ) = IntegratorGatewayValidationFragment().also { fragment ->
            fragment.system = system
            // The gateway data is never put in the arguments, so it is lost when the fragment is
            // recreated and requestMetersData then skips the meter fetch.
            fragment.integratorGatewayData = integratorGatewayData

            fragment.arguments = Bundle().also { bundle ->
                bundle.putParcelable("SYSTEM", system)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read only when newInstance did not set the field. A system must be
        // present by onViewCreated, because setUpDefaults reads it.
        if (!::system.isInitialized) {
            arguments?.run {

                if (containsKey("SYSTEM")) {
                    getParcelable<EnSystem>("SYSTEM")?.let { system = it }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentIntegratorGatewayValidationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar(getString(R.string.integrator_gateway_validation))
        // setUpDefaults installs the adapter before the observers subscribe, so the status list
        // observer's cast finds an adapter to fill.
        setUpDefaults()
        subscribeToObservers()
        requestIGInfo()
        requestMetersData()
    }

    private fun requestIGInfo() {
        viewModel.fetchIGInfo()
    }

    private fun requestMetersData() {
        if (!::integratorGatewayData.isInitialized) return
        viewModel.fetchMeters(system, integratorGatewayData)
    }

    private fun setUpDefaults() {
        viewModel.updateSystemData(system)
        binding.rvValidationStatus.adapter =
            IntegratorGatewayValidationAdapter(arrayListOf())
        binding.rvValidationStatus.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        DalvazaEventManager.getInstance(context)?.logEvent(
            "integrator_gateway_validation",
            DalvazaEventParam(status = "started")
        )
        // Asks the view model to build the initial status rows for this system.
        populateRV()
    }

    private fun subscribeToObservers() {
        viewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner) {
            // A null value is shown as disconnected.
            binding.connectionRibbonView.updateStatus(it == true)
        }
        viewModel.validationStatusList.observe(viewLifecycleOwner) {
            (binding.rvValidationStatus.adapter as? IntegratorGatewayValidationAdapter)?.dataSet = it
            binding.rvValidationStatus.adapter?.notifyDataSetChanged()
        }
        viewModel.validationError.observe(viewLifecycleOwner) { error ->
            error?.let {
                if (it.isNotEmpty()) {
                    binding.tvValidationErrorInfo.visibility = View.VISIBLE
                    binding.tvValidationErrorInfo.text = it
                } else {
                    binding.tvValidationErrorInfo.visibility = View.GONE
                }
            }
        }
        viewModel.validationSuccess.observe(viewLifecycleOwner) { success ->
            success?.let {
                if (it.isNotEmpty()) {
                    binding.tvValidationSuccessInfo.visibility = View.VISIBLE
                    binding.tvValidationSuccessInfo.text = it
                } else {
                    binding.tvValidationSuccessInfo.visibility = View.GONE
                }
            }
        }
    }

    private fun populateRV() {
        // Skipped when the fragment is detached and has no context.
        val ctx = context ?: return
        viewModel.populateRV(ctx, system)
    }


    /** Updates the navigation header.*/
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        binding.toolbar.addHeaderTitles(title, subTitle)
        binding.toolbar.setNavigationIcon(R.drawable.ic_back)
        binding.toolbar.setNavigationOnClickListener {
            // The back icon goes through the activity's normal back handling.
            activity?.onBackPressed()
        }
    }

    /** Invokes when network connectivity is changed.*/
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Only the gateway info is fetched again, whatever the new state or tag.
        requestIGInfo()
    }
}
