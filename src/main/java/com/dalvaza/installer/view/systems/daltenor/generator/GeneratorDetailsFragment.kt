package com.dalvaza.installer.view.systems.daltenor.generator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentGeneratorDetailBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.BackClickListener
import com.dalvaza.installer.view.systems.EditDetailsClickListener
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.GeneratorStateObserver

/**
 * Details of the system's generator: its identity and ratings and its control type; the settings
 * open in GeneratorEditDetailsFragment, and the generator can be removed from here (on the gateway
 * while the phone is connected to it, else in the stored system).
 */
class GeneratorDetailsFragment : EnvoyBaseFragment() {

    var system: EnSystem? = null
    var generator: GeneratorSettings? = null
    var type: DeviceType = DeviceType.GENERATOR
    var generatorViewModel: GeneratorViewModel? = null
    /** False while the suspend switch is set from the gateway's mode, so that no mode change is sent back. */
    var callApi = true
    private lateinit var binding: FragmentGeneratorDetailBinding

    companion object {
        fun newInstance(generator: GeneratorSettings?, system: EnSystem?, type: DeviceType) =
            GeneratorDetailsFragment().apply {
                this.generator = generator
                this.system = system
                this.type = type
            }
    }

    override fun onConnectivityChange(isConnected: Boolean) {
        generatorViewModel?.fetchEnvoyData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentGeneratorDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tbDetails.apply {
            addHeaderTitles(type.value)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener(BackClickListener(this@GeneratorDetailsFragment, "Generator Details"))
        }
        updatePullToRefresh(binding.layoutPullToRefresh)
        addDetails()
        binding.tvGeneratorControlSettings.setOnClickListener(EditDetailsClickListener(this, "Generator Details"))
        binding.btDeleteGenerator.setOnClickListener { confirmDelete() }
        generatorViewModel = ViewModelProvider(this).get(GeneratorViewModel::class.java).apply {
            system?.let { updateSystemData(it) }
            isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
                updatePullToRefresh(binding.layoutPullToRefresh)
                binding.connectionRibbonView.updateStatus(isConnected == true)
            }
            loading.observe(viewLifecycleOwner, GeneratorStateObserver<String?>(1, this@GeneratorDetailsFragment))
            // The repository posts the literal text "null" when the removal failed.
            deviceDeleted.observe(viewLifecycleOwner) { message ->
                if (message != null) showRemovalResult(message != "null", message)
            }
            deviceDeletedError.observe(viewLifecycleOwner, GeneratorStateObserver<String?>(0, this@GeneratorDetailsFragment))
            generatorStatus.observe(viewLifecycleOwner, GeneratorStateObserver<String?>(2, this@GeneratorDetailsFragment))
            apiError.observe(viewLifecycleOwner, GeneratorStateObserver<String?>(3, this@GeneratorDetailsFragment))
            generatorStatusForToggleSwitch.observe(viewLifecycleOwner, GeneratorStateObserver<String?>(4, this@GeneratorDetailsFragment))
            generatorStatusForToggleSwitchError.observe(viewLifecycleOwner, GeneratorStateObserver<String?>(5, this@GeneratorDetailsFragment))
            fetchEnvoyData()
        }
        binding.layoutPullToRefresh.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                generatorViewModel?.fetchEnvoyData()
            }
        })
    }

    /** Shows the details again with the status the gateway gives for the generator. */
    fun initUi(status: String) = addDetails(status)

    private fun addDetails(status: String? = null) {
        val gen = generator
        binding.tvTypeValueGenerator.text = gen?.generatorType ?: getString(R.string.na)
        binding.tvOperationValueGenerator.text =
            gen?.controlType?.let { GeneratorControlTypeOptions.getEnumFromNumber(it)?.getText(requireContext()) }
                ?: getString(R.string.na)
        val rows = listOf(
            getString(R.string.manufacturer_name) to gen?.manufacturer,
            getString(R.string.model) to gen?.model,
            getString(R.string.generator_type) to gen?.generatorType,
            getString(R.string.start_type) to gen?.startType
        ) + listOfNotNull(status?.let { getString(R.string.status) to it })
        binding.llItemContainer.removeAllViews()
        rows.forEach { (label, value) ->
            val row = LayoutInflater.from(context).inflate(R.layout.layout_detail_item, binding.llItemContainer, false)
            row.findViewById<TextView>(R.id.tvStatus)?.text = label
            row.findViewById<TextView>(R.id.tvStatusValue)?.text = value ?: getString(R.string.na)
            binding.llItemContainer.addView(row)
        }
    }

    private fun confirmDelete() {
        Utility.displayConfirmation(
            activity,
            getString(R.string.are_you_sure_you_want_to_delete, getString(R.string.generator)),
            { _, _ ->
                val enSystem = system ?: return@displayConfirmation
                val gen = generator
                if (generatorViewModel?.isPhoneEnvoyConnected?.value == true && gen != null) {
                    generatorViewModel?.deleteGeneratorFromEnvoy(gen, enSystem)
                } else {
                    generatorViewModel?.deleteGeneratorFromLocal(enSystem.systemId)
                }
            },
            null,
            positiveText = getString(R.string.okay),
            negativeText = getString(R.string.cancel)
        )
    }

    private fun showRemovalResult(isRemoved: Boolean, message: String) {
        val dialog = ErrorDialogFragment().apply {
            mDescription = if (isRemoved) message else this@GeneratorDetailsFragment.getString(R.string.unknown_error)
            mPositiveButton = this@GeneratorDetailsFragment.getString(R.string.ok)
            mPositiveButtonColor = R.color.dusty_orange
            if (isRemoved) {
                mErrorIcon = R.drawable.ic_success_icon_green
                positiveClickListener = ErrorDialogFragment.PositiveClickListener {
                    system?.let { (activity as? MainActivity)?.refreshSystemStatusScreen(it.systemId) }
                    activity?.onBackPressed()
                }
            }
        }
        DialogUtils.launchDialog(dialog, activity?.supportFragmentManager, "GeneratorDetailsFragment")
    }
}
