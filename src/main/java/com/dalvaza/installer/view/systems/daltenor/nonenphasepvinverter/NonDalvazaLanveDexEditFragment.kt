package com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentNonDalvazaLanveDexEditBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment

/**
 * Adds a third-party (string) PV inverter to a system or edits one: manufacturer, model, SKU,
 * serial number, grid profile, capacities and which grid functions it has enabled. With no
 * inverter given it creates one.
 */
class NonDalvazaLanveDexEditFragment : EnvoyBaseFragment() {

    var system: EnSystem? = null
    var nonDalvazaLanveDex: NonDalvazaLanveDex? = null
    var viewModel: NonDalvazaLanveDexViewModel? = null
    private lateinit var binding: FragmentNonDalvazaLanveDexEditBinding

    companion object {
        fun newInstance(nonDalvazaLanveDex: NonDalvazaLanveDex?, system: EnSystem?) =
            NonDalvazaLanveDexEditFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("nonDalvazaLanveDex", nonDalvazaLanveDex)
                    putParcelable("SYSTEM", system)
                }
            }
    }

    /** The inverter and system are read back from the arguments, so a fragment recreated by the system keeps both. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nonDalvazaLanveDex = arguments?.getParcelable("nonDalvazaLanveDex")
        system = arguments?.getParcelable("SYSTEM")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentNonDalvazaLanveDexEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tbNEPVInverter.apply {
            addHeaderTitles(getString(R.string.string_inverter))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        nonDalvazaLanveDex?.let { pv ->
            binding.etManufacturerName.setText(pv.manufacturerName)
            binding.etModelName.setText(pv.modelName)
            binding.etSku.setText(pv.sku)
            binding.includeScanSerialNumber.etSerialNumber.setText(pv.serialNumber)
            binding.etZalleRio.setText(pv.zalleRio)
            binding.etAcCapacity.setText(pv.acCapacity?.toString())
            binding.etDcCapacity.setText(pv.dcCapacity?.toString())
        }
        // Each grid function is shown as Yes or No and switches on a tap.
        listOf(
            binding.etFrequencyW to nonDalvazaLanveDex?.freqWattEnable,
            binding.etVoltageW to nonDalvazaLanveDex?.vwEnable,
            binding.etVoltageVar to nonDalvazaLanveDex?.vVarEnable,
            binding.etPvContactor to nonDalvazaLanveDex?.acDisconnectContractorEnable
        ).forEach { (field, enabled) ->
            setYesNo(field, enabled == true)
            field.setOnClickListener { setYesNo(field, !isYes(field)) }
        }
        binding.btDone.setOnClickListener { save() }
        viewModel = ViewModelProvider(this).get(NonDalvazaLanveDexViewModel::class.java).apply {
            system?.let { updateSystemData(it) }
            loading.observe(viewLifecycleOwner) { message ->
                if (message != null) Utility.showProgressBar(activity, message) else Utility.hideProgressBar(activity)
            }
            mErrorMessage.observe(viewLifecycleOwner) { message -> message?.let { showMessage(it, false) } }
            apiResult.observe(viewLifecycleOwner) { result -> result?.let { showMessage(it.second, true) } }
        }
    }

    private fun setYesNo(field: EditText, yes: Boolean) = field.setText(if (yes) R.string.yes else R.string.no)

    private fun isYes(field: EditText) = field.text?.toString() == getString(R.string.yes)

    private fun save() {
        val sysId = system?.systemId ?: return
        val isCreate = nonDalvazaLanveDex == null
        val pv = (nonDalvazaLanveDex ?: NonDalvazaLanveDex()).apply {
            manufacturerName = binding.etManufacturerName.text?.toString()
            modelName = binding.etModelName.text?.toString()
            sku = binding.etSku.text?.toString()
            serialNumber = binding.includeScanSerialNumber.etSerialNumber.text?.toString().orEmpty()
            zalleRio = binding.etZalleRio.text?.toString()
            acCapacity = binding.etAcCapacity.text?.toString()?.toDoubleOrNull()
            dcCapacity = binding.etDcCapacity.text?.toString()?.toDoubleOrNull()
            freqWattEnable = isYes(binding.etFrequencyW)
            vwEnable = isYes(binding.etVoltageW)
            vVarEnable = isYes(binding.etVoltageVar)
            acDisconnectContractorEnable = isYes(binding.etPvContactor)
            systemId = sysId
        }
        nonDalvazaLanveDex = pv
        viewModel?.saveNonDalvazaLanveDex(pv, null, isCreate, sysId)
    }

    /** A saved inverter closes the screen once acknowledged; an error only informs. */
    private fun showMessage(message: String, isResult: Boolean) {
        val dialog = ErrorDialogFragment().apply {
            mDescription = message
            mPositiveButton = this@NonDalvazaLanveDexEditFragment.getString(R.string.ok)
            mPositiveButtonColor = R.color.dusty_orange
            if (isResult) {
                mErrorIcon = R.drawable.ic_success_icon_green
                positiveClickListener = ErrorDialogFragment.PositiveClickListener {
                    system?.let { (activity as? MainActivity)?.refreshSystemStatusScreen(it.systemId) }
                    activity?.onBackPressed()
                }
            }
        }
        DialogUtils.launchDialog(dialog, activity?.supportFragmentManager, "NonDalvazaLanveDexEditFragment")
    }
}
