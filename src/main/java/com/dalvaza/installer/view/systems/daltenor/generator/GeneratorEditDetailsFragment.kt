package com.dalvaza.installer.view.systems.daltenor.generator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentEditGeneratorDetailsBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.EnvoyBaseFragment

/**
 * Adds the generator of a system or edits its settings: identity, ratings, warm-up and cool-down,
 * control type, auto start and charging from the generator. With no generator given it creates
 * one; with no system given it works on the site in use.
 */
class GeneratorEditDetailsFragment : EnvoyBaseFragment() {

    var system: EnSystem? = null
    var generator: GeneratorSettings? = null
    var viewModel: GeneratorViewModel? = null
    private lateinit var binding: FragmentEditGeneratorDetailsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEditGeneratorDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tbGeneratorDetails.apply {
            addHeaderTitles(getString(R.string.generator))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        showGenerator(generator ?: GeneratorSettings())
        binding.etControlType.setOnClickListener { toggleControlType() }
        binding.btDone.setOnClickListener { save() }
        viewModel = ViewModelProvider(this).get(GeneratorViewModel::class.java).apply {
            (system ?: SiteDataManager.getInstance().site)?.let { updateSystemData(it) }
            isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
                binding.connectionRibbonView.updateStatus(isConnected == true)
            }
            loading.observe(viewLifecycleOwner) { message ->
                if (message != null) Utility.showProgressBar(activity, message) else Utility.hideProgressBar(activity)
            }
            deviceUpdated.observe(viewLifecycleOwner) { updated ->
                if (updated == true) activity?.onBackPressed()
            }
        }
    }

    private fun showGenerator(gen: GeneratorSettings) {
        binding.etManufacturerName.setText(gen.manufacturer)
        binding.etModel.setText(gen.model)
        binding.etGeneratorType.setText(gen.generatorType)
        binding.etStartType.setText(gen.startType)
        binding.etGeneratorNameplateRating.setText(gen.namplateRating?.toString())
        binding.etMaxContinuousGenAmps.setText(gen.maxContGenAmps?.toString())
        binding.etMaxGenEfficiency.setText(gen.maxGenEfficiency?.toString())
        binding.etMinGenEfficiency.setText(gen.minGenEfficiency?.toString())
        binding.etMinutesOfWarmUp.setText(gen.warmUpMins?.toString())
        binding.etMinutesOfCoolDown.setText(gen.coolDownMins?.toString())
        binding.etControlType.setText(
            gen.controlType?.let { GeneratorControlTypeOptions.getEnumFromNumber(it)?.getText(requireContext()) }
        )
        binding.tvAutostart.isChecked = gen.enableAutostart
        binding.cbAllowGenChargeBattery.isChecked = gen.chargeFromGen
    }

    /** The control type is one of two: a two-wire start or utility sense. */
    private fun toggleControlType() {
        val current = GeneratorControlTypeOptions.getEnum(requireContext(), binding.etControlType.text.toString())
        val next = if (current == GeneratorControlTypeOptions.TWO_WIRE) GeneratorControlTypeOptions.UTILITY_SENSE
        else GeneratorControlTypeOptions.TWO_WIRE
        binding.etControlType.setText(next.getText(requireContext()))
    }

    private fun save() {
        val sysId = (system ?: SiteDataManager.getInstance().site)?.systemId ?: return
        val gen = (generator ?: GeneratorSettings()).apply {
            manufacturer = binding.etManufacturerName.text?.toString()
            model = binding.etModel.text?.toString()
            generatorType = binding.etGeneratorType.text?.toString()
            startType = binding.etStartType.text?.toString()
            namplateRating = binding.etGeneratorNameplateRating.text?.toString()?.toFloatOrNull()
            maxContGenAmps = binding.etMaxContinuousGenAmps.text?.toString()?.toFloatOrNull()
            maxGenEfficiency = binding.etMaxGenEfficiency.text?.toString()?.toIntOrNull() ?: maxGenEfficiency
            minGenEfficiency = binding.etMinGenEfficiency.text?.toString()?.toIntOrNull() ?: minGenEfficiency
            warmUpMins = binding.etMinutesOfWarmUp.text?.toString()?.toIntOrNull()
            coolDownMins = binding.etMinutesOfCoolDown.text?.toString()?.toIntOrNull()
            controlType = GeneratorControlTypeOptions.getEnum(requireContext(), binding.etControlType.text.toString())?.number
            enableAutostart = binding.tvAutostart.isChecked
            chargeFromGen = binding.cbAllowGenChargeBattery.isChecked
        }
        generator = gen
        viewModel?.saveGenerator(gen, sysId)
    }
}
