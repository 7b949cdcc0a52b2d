/*
 * Shows the HEMS gateway validation screen for one EnSystem. If the system already counts as
 * validated, it shows the stored serial number and the IP details, plus a retire button when not
 * authorized. Otherwise it shows serial-number entry, two help boxes and a continue button. The
 * serial number comes back from SerialNumberActivity through the activity-result launcher, and a
 * continue click sends it with the first envoy's serial to the view model. Outcomes arrive through
 * LiveData observers that onViewCreated registers. A 200 posts a "HEMS_DEVICE_ADDITION" fragment
 * result and leaves the screen, while other codes open failure or technical-error dialogs.
 */
package com.dalvaza.installer.hems.ui.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.HemsValidationLayoutBinding
import com.dalvaza.installer.hems.data.model.HemsSerialNumberScanItem
import com.dalvaza.installer.hems.ui.viewmodel.HemsValidationViewModel
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * This fragment will take care of the HEMS validation.
 */
class HemsValidationFragment : BaseFragment() {
    private lateinit var binding: HemsValidationLayoutBinding
    private lateinit var viewModel: HemsValidationViewModel
    /**
     * Assigned only in newInstance. When it is null, the continue, retire and IP-detail code paths
     * that wrap their work in system?.let do nothing.
     */
    private var system: EnSystem? = null
    /**
     * Starts as the first HEMS gateway's serial from newInstance. Each continue click overwrites
     * it with the field text. Retire sends this value, the validated view displays it, and the
     * scan launch passes it as "input".
     */
    private var serialNumber: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HemsValidationLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so its LiveData and in-flight calls belong to
        // this screen only.
        viewModel = ViewModelProvider(this).get(HemsValidationViewModel::class.java)
        initUI()
        // Runs before any observer is attached, so the first layout state depends only on the
        // system passed to newInstance. Later changes come from retireData.
        handleValidation(HemsUtils.isHemsValidated(system))
        handleRetireData()
        handleValidationData()
        handleClickEvents()
        handleLoading()
        handleNetworkError()
        handleUnexpectedError()
    }

    /**
     * Initialize all the UI elements.
     */
    private fun initUI() {
        binding.tbHemsValidation.addHeaderTitles(getString(R.string.hems))
        binding.tbHemsValidation.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        binding.yellowBoxInternet.tvTitle.text = getString(R.string.hems_internet_title)
        binding.yellowBoxInternet.tvSubTitle.text = getString(R.string.hems_internet_subtitle)
        binding.yellowBoxInternet.tvLink.text = getString(R.string.hems_setup_link)
        // OR-ing in the underline flag keeps whatever paint flags the view already had.
        binding.yellowBoxInternet.tvLink.paintFlags =
            binding.yellowBoxInternet.tvLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.yellowBoxDevices.tvTitle.text = getString(R.string.hems_devices_title)
        binding.yellowBoxDevices.tvSubTitle.text = getString(R.string.hems_devices_subtitle)
        binding.yellowBoxDevices.tvLink.text = getString(R.string.hems_devices_link)
        binding.yellowBoxDevices.tvLink.paintFlags =
            binding.yellowBoxDevices.tvLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    /**
     * Handle all the click event
     */
    private fun handleClickEvents() {
        binding.continueButtonLayout.setOnClickListener {
            clearErrorText()
            // Reads the field at click time, so whatever was last scanned or typed is what gets
            // validated.
            serialNumber = binding.enterSerialNumberLayout.etSerialNumber.text.toString()

            if (serialNumber?.isNotEmpty() == true) {
                system?.let {
                    // Only the first envoy's serial is sent. A system with no envoys still sends
                    // the request, with an empty envoy serial.
                    val iqEnergyRouterSerialNumber: String =
                        if (it.envoys.isNullOrEmpty()) "" else it.envoys?.get(0)?.serialNumber ?: ""
                    // The response code is delivered through validationData, which
                    // handleValidationData turns into navigation or dialogs.
                    viewModel.scanHemsSerialNum(
                        it.systemId,
                        listOf(
                            HemsSerialNumberScanItem(
                                serialNumber = serialNumber ?: "",
                                envoySrNumber = iqEnergyRouterSerialNumber
                            )
                        )
                    )
                }
            } else {
                Timber.i("Please scan the IQ Energy Router to continue")
                Utility.showSingleToast(
                    context,
                    getString(R.string.hems_empty_sn_warning)
                )
            }
        }

        binding.btnRetire.setOnClickListener {
            system?.let {
                // An unauthorized gateway is retired at once. An authorized one first needs
                // confirmation in a dialog whose listener makes the same call. The outcome arrives
                // through retireData.
                if (!HemsUtils.isHemsAuthorized(it)) {
                    viewModel.retireHemsSerialNum(
                        it.systemId,
                        arrayListOf(serialNumber ?: "")
                    )
                } else {
                    DialogUtils.showRetireHemsAlertWhenAuthorized(
                        context,
                        listener = {
                            viewModel.retireHemsSerialNum(
                                it.systemId,
                                arrayListOf(serialNumber ?: "")
                            )
                        }
                    )
                }
            }

        }

        binding.yellowBoxInternet.tvLink.setOnClickListener {
            // Works only when hosted by MainActivity. In any other activity the safe cast yields
            // null and the click does nothing.
            val activity = activity as? MainActivity
            activity?.addFragment(
                HemsSetupInstructionsFragment.newInstance(),
                clearBackstack = true,
                animate = true
            )
        }

        binding.yellowBoxDevices.tvLink.setOnClickListener {
            // The page title is the HEMS string, and the address comes from the view model rather
            // than from resources.
            Utility.loadUrl(activity,
                getString(R.string.hems),
                viewModel.getHemsConfigurationUrl())
        }
        binding.enterSerialNumberLayout.etSerialNumber.setOnClickListener {
            clearErrorText()
            val intent = Intent(context, SerialNumberActivity::class.java)
            // Tapping the field launches with input_type 0 and the held serialNumber. The icon
            // below uses input_type 1 and the current field text instead.
            intent.putExtra("input_type", 0)
            intent.putExtra("input", serialNumber)
            intent.putExtra("device_type", DeviceType.HEMS.value)
            startForResult.launch(intent)
        }

        binding.enterSerialNumberLayout.enterManualSerialNumberIv.setOnClickListener {
            clearErrorText()
            val intent = Intent(context, SerialNumberActivity::class.java)
            intent.putExtra("input_type", 1)
            intent.putExtra("input", binding.enterSerialNumberLayout.etSerialNumber.text.toString())
            intent.putExtra("device_type", DeviceType.HEMS.value)
            startForResult.launch(intent)
        }

        binding.enterSerialNumberLayout.ivClear.setOnClickListener {
            DialogUtils.displayConfirmation(
                activity,
                getString(R.string.sure_to_clear),
                DialogInterface.OnClickListener { _, _ ->
                    clearErrorText()
                    // Setting empty text fires the TextWatcher, which hides the clear icon and
                    // restores the scan hint.
                    binding.enterSerialNumberLayout.etSerialNumber.setText("")
                },
                DialogInterface.OnClickListener { _, _ -> }
            )
        }

        binding.enterSerialNumberLayout.etSerialNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The hint and clear icon follow the text length. For example, typing "A" gives
                // length 1, which shows the icon and the serial hint, and deleting it gives 0,
                // which hides the icon again.
                val length = s?.length ?: 0
                if (length > 0) {
                    binding.enterSerialNumberLayout.ivClear.visibility = View.VISIBLE
                    binding.enterSerialNumberLayout.tilSerialNumber.hint = getString(R.string.serial_num_hub_id)
                } else {
                    binding.enterSerialNumberLayout.ivClear.visibility = View.GONE
                    binding.enterSerialNumberLayout.tilSerialNumber.hint = getString(R.string.scan_qr_code)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Handle the UI based on the Validation status.
     */
    private fun handleValidation(isValidated: Boolean) {
        // The validated state swaps entry controls for read-only details. INVISIBLE rather than
        // GONE keeps the hidden views' space in the layout.
        if (isValidated) {
            binding.tvSerialNoDetailsText.visibility = View.VISIBLE
            binding.tvSerialNoDetailsText.text = getString(R.string.serial_num_hub_id)
            binding.tvSerialNoDetailsNo.visibility = View.VISIBLE
            // A null serialNumber shows just ": ".
            binding.tvSerialNoDetailsNo.text = ": ${serialNumber ?: ""}"

            binding.tvDetails.visibility = View.INVISIBLE
            binding.enterSerialNumberLayout.root.visibility = View.INVISIBLE
            binding.yellowBox.visibility = View.INVISIBLE
            binding.continueButtonLayout.visibility = View.INVISIBLE

            // Retire is offered only while the gateway is not authorized.
            if (!HemsUtils.isHemsAuthorized(system)) {
                binding.btnRetire.visibility = View.VISIBLE
            } else {
                binding.btnRetire.visibility = View.INVISIBLE
            }
            updateIpDetailsData()
        } else {
            binding.tvSerialNoDetailsText.visibility = View.INVISIBLE
            binding.tvSerialNoDetailsNo.visibility = View.INVISIBLE
            binding.tvIpDetailText.visibility = View.INVISIBLE
            binding.tvIpDetail.visibility = View.INVISIBLE

            binding.btnRetire.visibility = View.INVISIBLE

            binding.tvDetails.visibility = View.VISIBLE
            binding.enterSerialNumberLayout.root.visibility = View.VISIBLE
            binding.yellowBox.visibility = View.VISIBLE
            binding.continueButtonLayout.visibility = View.VISIBLE
        }
    }

    private fun updateIpDetailsData() {
        binding.tvIpDetailText.visibility = View.VISIBLE
        binding.tvIpDetail.visibility = View.VISIBLE
        system?.let {
            // The IP lookup runs on the IO dispatcher, and only the text update switches back to
            // Main, since views must be touched on the main thread. A null result prints as ":
            // null".
            lifecycleScope.launch(Dispatchers.IO) {
                val currentIpDetails: String? = viewModel.getIpDetailsData(it.systemId)
                withContext(Dispatchers.Main) {
                    binding.tvIpDetail.text = ": $currentIpDetails"
                }
            }
        }
    }

    /**
     * Handle the Validation Data.
     */
    private fun handleValidationData() {
        viewModel.validationData.observe(viewLifecycleOwner, {
            // A null code is ignored.
            if (it == null) return@observe
            when (it) {
                // Success sends an empty result bundle to whichever fragment listens on
                // "HEMS_DEVICE_ADDITION", then pops this screen. Codes 901 and 902 are validation
                // failures that also leave text under the field. Codes 903, 911 and any other
                // value open a technical-error dialog only.
                200 -> {
                    setFragmentResult("HEMS_DEVICE_ADDITION", bundleOf())
                    activity?.onBackPressed()
                }
                901 -> {
                    handleFailure(getString(R.string.please_check_hems_sr_num), it)
                }
                902 -> {
                    handleFailure(getString(R.string.auth_granted_but_serial_not_matching), it)
                }
                903 -> {
                    showTechnicalErrorDialog(getString(R.string.iq_er_is_in_active_state), it)
                }
                911 -> {
                    showTechnicalErrorDialog(getString(R.string.hems_associated_with_another_gateway_error), it)
                }
                else -> {
                    showTechnicalErrorDialog(getString(R.string.please_try_again_after_sometime), it)
                }
            }
        })
    }

    //clear error message
    private fun clearErrorText() {
        binding.tvError.visibility = View.GONE
        binding.tvError.text = ""
    }

    /**
     * Handle the failure.
     */
    private fun handleFailure(description: String, errorCode: Int?) {
        DialogUtils.showErrorDialog(
            getString(R.string.validation_failed), description, null, getString(R.string.ok), null,
            (object : ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() {
                    // Once OK is pressed, the description stays shown under the field until the
                    // next continue, scan or clear action calls clearErrorText.
                    binding.tvError.visibility = View.VISIBLE
                    binding.tvError.text = description
                }
            }),
            null, -1, -1, false, R.drawable.ic_error, 1, false, false, errorCode,
            activity?.supportFragmentManager
        )
    }

    /**
     *
     * handle Retire response
     */
    private fun handleRetireData() {
        viewModel.retireData.observe(viewLifecycleOwner, {
            // Only true acts. The screen returns to the entry state, but the serialNumber field
            // keeps the retired serial.
            if (it == true) {
                handleValidation(false)
                Utility.showToast(
                    context,
                    getString(R.string.hems_gateway_is_retired),
                    Toast.LENGTH_LONG
                )
            }
        })
    }

    /**
     *
     * handle Loading
     */
    private fun handleLoading() {
        viewModel.loading.observe(viewLifecycleOwner, {
            // The dialog is shown while the value is non-null, and the value itself is passed
            // along. A null value hides it.
            DialogUtils.showDialog(activity, it != null, it)
        })
    }

    /**
     *
     * handle Network Error
     */
    private fun handleNetworkError() {
        viewModel.networkError.observe(viewLifecycleOwner, {
            if (it != null) {
                // The network error string becomes the dialog title, and the message is always the
                // serial-number check text.
                DialogUtils.showErrorDialog(
                    title = it,
                    message = getString(R.string.please_check_hems_sr_num),
                    positiveButtonText = getString(R.string.ok),
                    buttonCount = 1,
                    fragmentManager = activity?.supportFragmentManager,
                )
            }
        })
    }

    /**
     *
     * UnExpected Error
     */
    private fun handleUnexpectedError() {
        viewModel.unexpectedError.observe(viewLifecycleOwner, {
            it?.let {
                // The error string is parsed as the error code, so a non-numeric value passes a
                // null code.
                showTechnicalErrorDialog(getString(R.string.please_try_again_after_sometime), it.toIntOrNull())
            }
        })
    }

    /**
     * Registered in a property initializer so that registration happens during construction,
     * before the fragment is created, as registerForActivityResult requires.
     */
    private val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK changes the field. The returned serial is upper-cased with
            // Locale.ROOT, so "abc123" becomes "ABC123" regardless of device locale.
            val serialNumber: SerialNumber? = result.data?.getParcelableExtra("serial_number")
            binding.enterSerialNumberLayout.etSerialNumber.setText(serialNumber?.serialNumber?.uppercase(Locale.ROOT))
            binding.enterSerialNumberLayout.ivClear.visibility = if(serialNumber != null && serialNumber.serialNumber?.length != 0) View.VISIBLE else View.GONE
        }
    }

    private fun showTechnicalErrorDialog(description: String, errorCode: Int?) {
        // Unlike handleFailure, there is no positive listener here, so nothing is written under
        // the field after the dialog closes.
        DialogUtils.showErrorDialog(
            getString(R.string.technical_error), description, null, getString(R.string.ok), null, null, null,
            -1, -1, false, R.drawable.ic_error, 1, false, false, errorCode, activity?.supportFragmentManager
        )
    }

    companion object {
        fun newInstance(
            system: EnSystem?
        ): HemsValidationFragment {
            // The fields are set directly on the new instance rather than through arguments.
            // serialNumber is taken only when hemsGateways is non-empty, so a system with gateways
            // [G1, G2] yields G1's serial.
            return HemsValidationFragment().apply {
                this.system = system
                if (!system?.hemsGateways.isNullOrEmpty()) {
                    serialNumber = system?.hemsGateways?.get(0)?.serialNumber
                }
            }
        }
    }
}
