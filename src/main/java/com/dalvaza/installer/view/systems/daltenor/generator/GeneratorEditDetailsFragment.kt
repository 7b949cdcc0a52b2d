package com.dalvaza.installer.view.systems.daltenor.generator

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentEditGeneratorDetailsBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.GeneratorEditDetailsCheckListener
import com.dalvaza.installer.view.systems.GeneratorEditDetailsClickListener
import com.dalvaza.installer.view.systems.GeneratorEditDetailsObserver
import com.dalvaza.installer.view.systems.GeneratorEditDetailsRangeListener
import com.dalvaza.installer.view.systems.GeneratorUpdateObserver
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity
import java.text.DateFormatSymbols

/**
 * Adds the generator of a system or edits its settings: identity, ratings, warm-up and cool-down,
 * control type, auto start and charging from the generator. With no generator given it creates
 * one; with no system given it works on the site in use.
 */
class GeneratorEditDetailsFragment : EnvoyBaseFragment() {

    var system: EnSystem? = null
    var generator: GeneratorSettings? = null
    var generatorViewModel: GeneratorViewModel? = null
    private lateinit var binding: FragmentEditGeneratorDetailsBinding
    val TAG: String = GeneratorEditDetailsFragment::class.java.simpleName
    var startSoc = 20
    var stopSoc = 80
    var startSocQuietTime = 20
    var stopSocQuietTime = 80
    var isNewlyAdded = false
    var newGenerator = false

    /** Week day names, Monday first, as the exercise day is typed. */
    val dayData: List<String>? = DateFormatSymbols.getInstance().weekdays.let { it.copyOfRange(2, 8).toList() + it[1] }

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
        system = system ?: SiteDataManager.getInstance().site
        isNewlyAdded = generator == null
        newGenerator = generator == null
        showGenerator(generator ?: GeneratorSettings())
        binding.etControlType.setOnClickListener { toggleControlType() }
        binding.btDone.setOnClickListener(GeneratorEditDetailsClickListener(3, this))
        binding.scanGeneratorID.ivScanAction.setOnClickListener(GeneratorEditDetailsClickListener(0, this))
        binding.etQuietTimeStartTime.setOnClickListener(GeneratorEditDetailsClickListener(1, this))
        binding.etQuietTimeStopTime.setOnClickListener(GeneratorEditDetailsClickListener(2, this))
        binding.tvAllowChargeHelp.setOnClickListener(GeneratorEditDetailsClickListener(4, this))
        binding.tvQuietTimeHelp.setOnClickListener(GeneratorEditDetailsClickListener(5, this))
        binding.etTime.setOnClickListener(GeneratorEditDetailsClickListener(6, this))
        binding.scanGeneratorID.etSerialNumber.setOnClickListener(GeneratorEditDetailsClickListener(7, this))
        binding.scanGeneratorID.ivClear.setOnClickListener(GeneratorEditDetailsClickListener(8, this))
        binding.cbAllowGenChargeBattery.setOnCheckedChangeListener(GeneratorEditDetailsCheckListener(0, this))
        binding.tvAutostart.setOnCheckedChangeListener(GeneratorEditDetailsCheckListener(1, this))
        binding.tvBatteryOptimisation.setOnCheckedChangeListener(GeneratorEditDetailsCheckListener(2, this))
        binding.switchQuietTime.setOnCheckedChangeListener(GeneratorEditDetailsCheckListener(3, this))
        binding.sbBatteryOptimisation.setOnRangeSeekbarChangeListener(GeneratorEditDetailsRangeListener(0, this))
        binding.sbQuietTime.setOnRangeSeekbarChangeListener(GeneratorEditDetailsRangeListener(1, this))
        generatorViewModel = ViewModelProvider(this).get(GeneratorViewModel::class.java).apply {
            system?.let { updateSystemData(it) }
            isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
                binding.connectionRibbonView.updateStatus(isConnected == true)
            }
            deviceAddError.observe(viewLifecycleOwner, GeneratorEditDetailsObserver<String>(0, this@GeneratorEditDetailsFragment))
            loading.observe(viewLifecycleOwner, GeneratorEditDetailsObserver<String>(1, this@GeneratorEditDetailsFragment))
            generatorSerialNumber.observe(viewLifecycleOwner, GeneratorEditDetailsObserver<String>(2, this@GeneratorEditDetailsFragment))
            apiError.observe(viewLifecycleOwner, GeneratorEditDetailsObserver<String>(3, this@GeneratorEditDetailsFragment))
            networkError.observe(viewLifecycleOwner, GeneratorEditDetailsObserver<String>(4, this@GeneratorEditDetailsFragment))
            deviceUpdated.observe(viewLifecycleOwner, GeneratorUpdateObserver<Boolean?>(this, this@GeneratorEditDetailsFragment))
        }
        updateUI()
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

    /** Battery optimisation and quiet time show their SOC limits as the range bars set them. */
    fun updateUI() {
        batteryOptimisationLimits()
        quietTimeLimits()
    }

    fun batteryOptimisationLimits() {
        binding.tvBatteryOptimisationLowLimit.text = "$startSoc%"
        binding.tvBatteryOptimisationUpperLimit.text = "$stopSoc%"
    }

    fun quietTimeLimits() {
        binding.tvQuietTimeLowLimit.text = "$startSocQuietTime%"
        binding.tvQuietTimeUpperLimit.text = "$stopSocQuietTime%"
    }

    /** Picks a time of day for the field and writes it as HH:mm. */
    fun onClickForTimeFields(clickedView: CustomEditText) {
        val minutes = getTimeInMinutes(clickedView.text.toString())
        TimePickerDialog(requireContext(), { _, hour, minute ->
            clickedView.setText(String.format("%02d:%02d", hour, minute))
        }, minutes / 60, minutes % 60, true).show()
    }

    /** Minutes from midnight of an HH:mm text; 0 for an empty field. */
    fun getTimeInMinutes(time: String): Int {
        val parts = time.trim().split(":")
        return (parts[0].toIntOrNull() ?: 0) * 60 + (parts.getOrNull(1)?.toIntOrNull() ?: 0)
    }

    fun removeUnitType(text: String): String = text.replace(Regex("[^0-9]"), "")

    /** Every number the save reads must be given; an auto start also needs its timings and exercise. */
    fun checkValidation(): Pair<Boolean, String> {
        val numbers = mutableListOf(binding.etGeneratorNameplateRating, binding.etMaxContinuousGenAmps,
            binding.etMaxGenEfficiency, binding.etMinGenEfficiency)
        val texts = mutableListOf(binding.etManufacturerName, binding.etModel, binding.etGeneratorType, binding.etStartType)
        if (binding.etStartType.text.toString() == getString(R.string.auto)) {
            numbers += listOf(binding.etMinutesOfWarmUp, binding.etMinutesOfCoolDown, binding.etInterval, binding.etDuration)
            texts += listOf(binding.etTime, binding.etDayInAWeek)
        }
        val valid = numbers.all { removeUnitType(it.text.toString()).isNotEmpty() } &&
                texts.all { !it.text.isNullOrBlank() }
        return Pair(valid, if (valid) "" else getString(R.string.please_enter_mandatory_fields))
    }

    fun startSerialNumberActivity(type: Int, serialNumber: String) {
        startActivityForResult(
            Intent(context, SerialNumberActivity::class.java)
                .putExtra("input_type", type)
                .putExtra("input", serialNumber)
                .putExtra("device_type", DeviceType.GENERATOR.value),
            SERIAL_NUMBER_ACTIVITY
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SERIAL_NUMBER_ACTIVITY && resultCode == Activity.RESULT_OK && data != null) {
            generatorViewModel?.setSerialNumber(data.getParcelableExtra<SerialNumber>("serial_number")?.serialNumber)
        }
    }

    private val SERIAL_NUMBER_ACTIVITY = 100
}
