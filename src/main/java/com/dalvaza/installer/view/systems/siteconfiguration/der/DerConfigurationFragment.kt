package com.dalvaza.installer.view.systems.siteconfiguration.der

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.DERDetails
import com.dalvaza.installer.databinding.FragmentDerConfigurationBinding
import com.dalvaza.installer.model.data.CurrentDataType
import com.dalvaza.installer.model.data.DerConfigurationCurrentData
import com.dalvaza.installer.model.data.DerConfigurationData
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DerUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PcsDetailViewModel
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

/**
 * DER configuration of a 3.0 system: each IQ Battery is wired to the IQ Battery port (DER2) or to
 * the DER port (DER3). The screen shows the recommended split beside the one chosen, with the
 * continuous and overload currents of both, and saves the DER3 batteries to the system and the
 * gateway.
 */
@AndroidEntryPoint
class DerConfigurationFragment : Hilt_DerConfigurationFragment() {

    private lateinit var binding: FragmentDerConfigurationBinding
    private lateinit var pcsDetailViewModel: PcsDetailViewModel
    private var system: EnSystem? = null
    private val enchargeList = ArrayList<DerConfigurationData>()
    private val currentList = ArrayList<DerConfigurationCurrentData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentDerConfigurationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (system == null) system = arguments?.getParcelable("SYSTEM")
        pcsDetailViewModel = ViewModelProvider(requireActivity())[PcsDetailViewModel::class.java]
        system?.let { pcsDetailViewModel.updateSystemData(it) }

        binding.tbDerConfiguration.apply {
            addHeaderTitles(getString(R.string.der_configuration))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }

        val der3Encharges = system?.getDer3EnchargeList().orEmpty()
        enchargeList.clear()
        system?.encharges?.forEach {
            enchargeList.add(DerConfigurationData(it.serialNumber, !der3Encharges.contains(it.serialNumber)))
        }
        binding.tvEmpty.visibility = if (enchargeList.isEmpty()) View.VISIBLE else View.GONE
        binding.rvEncharges.layoutManager = LinearLayoutManager(requireContext())
        binding.rvEncharges.adapter =
            DerEnchargeListAdapter(enchargeList, DerUtils.showDerForGridTied(context, system)) { position, isDerSelected ->
                enchargeList.getOrNull(position)?.let {
                    if (it.enchargePortSelected == isDerSelected) {
                        it.enchargePortSelected = !isDerSelected
                        binding.rvEncharges.adapter?.notifyItemChanged(position)
                        updateCurrentData()
                    }
                }
            }
        binding.rvCurrentData.layoutManager = LinearLayoutManager(requireContext())
        binding.rvCurrentData.adapter = DerConfigurationCurrentListAdapter(currentList)
        updateCurrentData()

        pcsDetailViewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner) {
            it?.let { binding.connectionRibbonView.updateStatus(it) }
        }
        pcsDetailViewModel.loading.observe(viewLifecycleOwner) {
            DialogUtils.showDialog(activity, it != null, it)
        }
        binding.btSave.setOnClickListener { saveDerConfiguration() }
    }

    /** Recommended (from the battery count) and chosen battery counts per port, with their currents. */
    private fun updateCurrentData() {
        val total = enchargeList.size
        val recommendedDer3 = DerUtils.expectedDer3Count(total)
        val existingDer3 = enchargeList.count { !it.enchargePortSelected }
        currentList.clear()
        currentList.add(
            DerConfigurationCurrentData(
                getString(R.string.iq_battery_port), CurrentDataType.BATTERIES_IQ_BATTERY_PORT,
                (total - recommendedDer3).toDouble(), (total - existingDer3).toDouble()
            )
        )
        currentList.add(
            DerConfigurationCurrentData(
                getString(R.string.der_port), CurrentDataType.BATTERIES_DER_PORT,
                recommendedDer3.toDouble(), existingDer3.toDouble()
            )
        )
        currentList.add(
            DerConfigurationCurrentData(
                getString(R.string.continuous_current), CurrentDataType.CONTINUOUS_CURRENT,
                DerUtils.continuousCurrent(total - recommendedDer3, recommendedDer3, null, null),
                DerUtils.continuousCurrent(total - existingDer3, existingDer3, null, null)
            )
        )
        currentList.add(
            DerConfigurationCurrentData(
                getString(R.string.overload_current), CurrentDataType.OVERLOAD_CURRENT,
                DerUtils.overloadCurrent(recommendedDer3).toDouble(), DerUtils.overloadCurrent(existingDer3).toDouble()
            )
        )
        binding.rvCurrentData.adapter?.notifyDataSetChanged()
    }

    /** Stores the DER3 batteries in the system (cloud or offline) and sends the DER details to the gateway. */
    private fun saveDerConfiguration() {
        val system = system ?: return
        val der3Encharges = enchargeList.filter { !it.enchargePortSelected }.mapNotNull { it.serialNumber }
        val der = DerUtils.getDerDetails(context, system, excludeDer3 = false).copy(
            dER3 = Constants.derMapping[if (der3Encharges.isEmpty()) "None" else "Encharge"],
            der3Encharges = der3Encharges
        )
        Timber.i("DER configuration: saving $der")
        system.der = der
        system.briveLinComplete = true
        val repo = pcsDetailViewModel.getRepository()
        repo.updateSystem(context, system, CallCompleteListener { _, _ ->
            if (pcsDetailViewModel.isPhoneEnvoyConnected.value == true) {
                repo.updateSolrovoDERDetailsToEnvoy(requireContext(), DERDetails(der))
            }
            activity?.onBackPressed()
        }, true, null)
    }

    companion object {
        fun newInstance(system: EnSystem?) = DerConfigurationFragment().apply {
            this.system = system
            arguments = Bundle().apply { putParcelable("SYSTEM", system) }
        }
    }
}
