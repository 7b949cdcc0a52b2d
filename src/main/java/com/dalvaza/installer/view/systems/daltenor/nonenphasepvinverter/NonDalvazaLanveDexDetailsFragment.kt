package com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentNonDalvazaLanveDexDetailsBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment

/**
 * Details of one third-party (string) PV inverter: identity, gateway and grid profile, capacities
 * and the enabled grid functions; the inverter can be retired from here.
 */
class NonDalvazaLanveDexDetailsFragment : EnvoyBaseFragment() {

    var system: EnSystem? = null
    var nonDalvazaLanveDex: NonDalvazaLanveDex? = null
    var viewModel: NonDalvazaLanveDexViewModel? = null
    private lateinit var binding: FragmentNonDalvazaLanveDexDetailsBinding

    companion object {
        fun newInstance(nonDalvazaLanveDex: NonDalvazaLanveDex?, system: EnSystem?) =
            NonDalvazaLanveDexDetailsFragment().apply {
                this.nonDalvazaLanveDex = nonDalvazaLanveDex
                this.system = system
            }
    }

    override fun onConnectivityChange(isConnected: Boolean) {
        viewModel?.fetchEnvoyData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentNonDalvazaLanveDexDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tbHome.apply {
            addHeaderTitles(getString(R.string.string_inverter))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { activity?.onBackPressed() }
            setTextOption1(getString(R.string.edit)) {
                (activity as? MainActivity)?.addFragment(
                    NonDalvazaLanveDexEditFragment.newInstance(nonDalvazaLanveDex, system), true, true
                )
            }
        }
        addDetails()
        binding.btnDeletePv.setOnClickListener { confirmDelete() }
        viewModel = ViewModelProvider(this).get(NonDalvazaLanveDexViewModel::class.java).apply {
            system?.let { updateSystemData(it) }
            isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
                binding.connectionRibbonView.updateStatus(isConnected == true)
            }
            loading.observe(viewLifecycleOwner) { message ->
                if (message != null) Utility.showProgressBar(activity, message) else Utility.hideProgressBar(activity)
            }
            mErrorMessage.observe(viewLifecycleOwner) { message -> message?.let { showMessage(it, false) } }
            apiResult.observe(viewLifecycleOwner) { result -> result?.let { showMessage(it.second, true) } }
            fetchEnvoyData()
        }
    }

    private fun addDetails() {
        val pv = nonDalvazaLanveDex
        addRows(binding.llDetailsSection1, listOf(
            getString(R.string.manufacturer_name) to pv?.manufacturerName,
            getString(R.string.model) to pv?.modelName,
            getString(R.string.serial_number) to pv?.serialNumber
        ))
        addRows(binding.llDetailsSection2, listOf(
            getString(R.string.envoy_serial_number) to pv?.envoySerialNumber,
            getString(R.string.grid_profile) to pv?.zalleRio,
            getString(R.string.ac_capacity) to pv?.acCapacity?.toString(),
            getString(R.string.dc_capacity) to pv?.dcCapacity?.toString()
        ))
        addRows(binding.llDetailsSection3, listOf(
            getString(R.string.frequency) to enabledText(pv?.freqWattEnable),
            getString(R.string.voltage) to enabledText(pv?.vwEnable)
        ))
    }

    private fun enabledText(enabled: Boolean?): String? =
        enabled?.let { getString(if (it) R.string.enabled else R.string.disabled) }

    private fun addRows(container: LinearLayout, rows: List<Pair<String, String?>>) {
        container.removeAllViews()
        rows.forEach { (label, value) ->
            val row = LayoutInflater.from(context).inflate(R.layout.layout_detail_item, container, false)
            row.findViewById<TextView>(R.id.tvStatus)?.text = label
            row.findViewById<TextView>(R.id.tvStatusValue)?.text = value ?: getString(R.string.na)
            container.addView(row)
        }
    }

    private fun confirmDelete() {
        Utility.displayConfirmation(
            activity,
            getString(R.string.are_you_sure_you_want_to_delete, getString(R.string.string_inverter)),
            { _, _ ->
                val pv = nonDalvazaLanveDex ?: return@displayConfirmation
                val systemId = system?.systemId ?: return@displayConfirmation
                viewModel?.deleteNonDalvazaPv(pv, systemId)
            },
            null,
            positiveText = getString(R.string.okay),
            negativeText = getString(R.string.cancel)
        )
    }

    /** A result of the retire closes the screen once acknowledged; an error only informs. */
    private fun showMessage(message: String, isResult: Boolean) {
        val dialog = ErrorDialogFragment().apply {
            mDescription = message
            mPositiveButton = this@NonDalvazaLanveDexDetailsFragment.getString(R.string.ok)
            mPositiveButtonColor = R.color.dusty_orange
            if (isResult) {
                mErrorIcon = R.drawable.ic_success_icon_green
                positiveClickListener = ErrorDialogFragment.PositiveClickListener {
                    system?.let { (activity as? MainActivity)?.refreshSystemStatusScreen(it.systemId) }
                    activity?.onBackPressed()
                }
            }
        }
        DialogUtils.launchDialog(dialog, activity?.supportFragmentManager, "NonDalvazaLanveDexDetailsFragment")
    }
}
