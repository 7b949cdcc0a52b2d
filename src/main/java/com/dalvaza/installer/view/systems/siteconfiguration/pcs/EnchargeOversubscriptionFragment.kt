/*
 * Shows and validates the breaker-size form for Encharge oversubscription, using one of two
 * layouts: one for combiner storage ports, and one for main and DER3 storage ports. onViewCreated
 * takes the activity-scoped PcsDetailViewModel, picks the layout from the system's hardware flags
 * and fills it through setUi. The Done button runs the validators for the visible layout and stops
 * at the first failure. The fragment observes the view model's breaker validation result and
 * answers with a compatible or a non-compatible dialog, and it shows a notice and leaves when
 * oversubscription is already enabled.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.pcs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentEnchargeOversubscriptionBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.state.getCurrentEnchargesCount
import com.dalvaza.installer.model.data.state.hasSolrovoR3
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import timber.log.Timber

class EnchargeOversubscriptionFragment : OverSubscriptionFragment() {
    private lateinit var binding : FragmentEnchargeOversubscriptionBinding
    /**
     * Stays false when system is null; it gates the DER3 fields in setUi and
     * validateDER3BreakerSize.
     */
    private var shouldShowDer3 = false
    /**
     * Set in onViewCreated; it selects the combiner layout and the combiner validation path on
     * Done.
     */
    private var shouldShowCombinerPort = false
    /**
     * Used only as the first text of the two non-combiner breaker fields. The validators' 80 A
     * upper limit is written out separately.
     */
    private val defaultBreakerSize = 80

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("EnchargeOversubscriptionFragment", "Encharge OverSubscription Screen loaded")
        // pcsDetailViewModel is already assigned here, because onViewCreated runs before
        // onActivityCreated. The observer is registered before fetchEnvoyData so it can see the
        // flag that fetch may change.
        pcsDetailViewModel.isEnchargeOversubscriptionEnabled.observe(viewLifecycleOwner) { enabled ->
            if (enabled == true) {
                val equals =
                    pcsDetailViewModel.pcsSetting.value?.enchargeOversubscription?.enabled == true
                // The notice needs both the view model flag and the saved setting's enabled state
                // to be true.
                if (equals) {
                    showEnchargeOversubsciptionEnabledDialog()
                }
            }
        }
        pcsDetailViewModel.fetchEnvoyData()
    }

    companion object {
        /**
         * Both values are assigned as plain properties, not through the arguments bundle. setUi
         * and the dialogs read them once the view exists.
         */
        fun newInstance(pcsSettingData: PcsSettingData?, system: EnSystem?): EnchargeOversubscriptionFragment {
            return EnchargeOversubscriptionFragment().apply {
                this.pcsSettingData = pcsSettingData
                this.system = system
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentEnchargeOversubscriptionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pcsDetailViewModel = ViewModelProvider(requireActivity()).get(PcsDetailViewModel::class.java)
        // A null system gives false for both flags; `null == false` is false, so the combiner
        // layout is hidden as well.
        shouldShowDer3 = system?.hasSolrovoR3(context, null) ?: false
        shouldShowCombinerPort = system?.isSystemHasSolrovo == false
        Timber.i("PCS Improvements: Encharge oversubscription shouldShowCombinerPort: $shouldShowCombinerPort shouldShowDer3: $shouldShowDer3")
        updateNavigationBar()
        setUi()
        // On the combiner path all four combiner checks run in order, and the listener returns at
        // the first one that fails. Otherwise the main breaker is checked first, and DER3 is
        // checked only if the main breaker passes.
        binding.btDone.setOnClickListener {
            if (shouldShowCombinerPort) {
                if (validateStoragePorts(binding.llCombinerStoragePort1, binding.etCombinerStoragePort1Size)) {
                    return@setOnClickListener
                }
                if (validateStoragePorts(binding.llCombinerStoragePort2, binding.etCombinerStoragePort2Size)) {
                    return@setOnClickListener
                }
                if (validateEnchargeStoragePortBreakerSize(binding.llCombinerStoragePort1BreakerSize, binding.etCombinerStoragePort1BreakerSize)) {
                    return@setOnClickListener
                }
                // This is the last combiner check, so its result does not change what the listener
                // does next.
                validateEnchargeStoragePortBreakerSize(binding.llCombinerStoragePort2BreakerSize, binding.etCombinerStoragePort2BreakerSize)
                return@setOnClickListener
            }
            if (validateEnchargeBreakerSize()) {
                return@setOnClickListener
            }
            validateDER3BreakerSize()
        }
        // The view model posts a Pair. When first is true, the sizes are treated as
        // non-compatible. Either way, second carries the setting that is sent back from the
        // dialog.
        pcsDetailViewModel.breakerSizeValidationResult.observe(viewLifecycleOwner) {
            Timber.i("PCS Improvements: Encharge oversubscription breakerSizeValidationResult: $it")
            it?.let {
                if (it.first) {
                    showEnchargeNonCompatibleDialog(it.second.enchargeOversubscription)
                }else {
                    showEnchargeCompatibleDialog(it.second.enchargeOversubscription)
                }
            }
        }
    }

    override fun setEnvoyConnected(isConnected: Boolean) {
        binding.connectionRibbonView.updateStatus(isConnected)
    }

    /**
     * Only one of the two scroll views is made visible, and only that layout's fields are filled
     * from pcsSettingData.
     */
    private fun setUi() {
        if (shouldShowCombinerPort) {
            binding.svEnchargeOversubscriptionForCombiner.visibility = View.VISIBLE
            binding.svEnchargeOversubscription.visibility = View.GONE
            pcsSettingData?.enchargeOversubscription?.port1EnchargeCount?.let {
                val number = it.toInt()
                // A saved count of 0 is shown as an empty field. validateStoragePorts then treats
                // it as missing rather than as "0".
                binding.etCombinerStoragePort1Size.setText(if (number == 0) "" else number.toString())
            }
            pcsSettingData?.enchargeOversubscription?.port2EnchargeCount?.let {
                val number = it.toInt()
                binding.etCombinerStoragePort2Size.setText(if (number == 0) "" else number.toString())
            }

            pcsSettingData?.enchargeOversubscription?.enchargeBreakerSize?.let {
                // Breaker sizes are shown as Double text; for example, a saved 60 is shown as
                // "60.0".
                binding.etCombinerStoragePort1BreakerSize.setText(it.toDouble().toString())

            }

            pcsSettingData?.enchargeOversubscription?.der3BreakerSize?.let {
                // The combiner port 2 breaker field is filled from der3BreakerSize, not from a
                // separate combiner field.
                binding.etCombinerStoragePort2BreakerSize.setText(it.toDouble().toString())

            }
        } else {
            binding.svEnchargeOversubscriptionForCombiner.visibility = View.GONE
            binding.svEnchargeOversubscription.visibility = View.VISIBLE
            // Both fields start at "80". The lines below overwrite them whenever a saved breaker
            // size exists.
            binding.etStorageBreakerSize.setText(defaultBreakerSize.toString())
            binding.etAdditionalStorageBreakerSize.setText(defaultBreakerSize.toString())


            val currentEnchargeCount = system?.getCurrentEnchargesCount(context) ?: 0
            pcsSettingData?.enchargeOversubscription?.let {
                it.enchargeBreakerSize?.let { breakerSize ->
                    binding.etStorageBreakerSize.setText(breakerSize.toDouble().toString())
                }
            }

            if (shouldShowDer3) {
                binding.tvAdditionalStoragePort.visibility = View.VISIBLE
                binding.llAdditionalStorageBreakerSize.visibility = View.VISIBLE
                binding.tvDERInstruction.visibility = View.VISIBLE
                // A null system gives a DER3 count of 0.
                val der3EnchargeList = system?.getDer3EnchargeList()
                val der3EnchargeCount = der3EnchargeList?.size ?: 0
                binding.tvAdditionalStoragePort.text = resources.getQuantityString(R.plurals.additional_storage_port_size, der3EnchargeCount,der3EnchargeCount)
                // The main port label counts only the Encharges that are not on DER3. For example,
                // 5 current Encharges with 2 on DER3 give 3 for the storage port and 2 for the
                // additional port.
                binding.tvStoragePort.text = resources.getQuantityString(R.plurals.storage_port_size, (currentEnchargeCount - der3EnchargeCount) ,(currentEnchargeCount - der3EnchargeCount))
                pcsSettingData?.enchargeOversubscription?.let {
                    it.der3BreakerSize?.let { breakerSize ->
                        binding.etAdditionalStorageBreakerSize.setText(breakerSize.toDouble().toString())
                    }
                }
            } else {
                binding.tvAdditionalStoragePort.visibility = View.GONE
                binding.llAdditionalStorageBreakerSize.visibility = View.GONE
                binding.tvDERInstruction.visibility = View.GONE
                // Without DER3, every current Encharge is counted on the single storage port.
                binding.tvStoragePort.text = resources.getQuantityString(R.plurals.storage_port_size, currentEnchargeCount, currentEnchargeCount)
            }
        }
    }

    /**
     * The OK button sends the setting with false as the third argument, closes the dialog and
     * navigates back.
     */
    private fun showEnchargeCompatibleDialog(enchargeOversubscription: PcsSettingData.EnchargeOversubscription){
        DialogUtils.displayConfirmation(
            requireActivity(), getString(R.string.encharge_breaker_size_compatible),
            DialogInterface.OnClickListener { dialog, _ ->
                pcsDetailViewModel.sendEnchargeOversubscriptionCompatible(
                    enchargeOversubscription,
                    system?.systemId,
                    false
                )
                dialog?.dismiss()
                activity?.onBackPressed()
            },
            null,
            null,
            getString(R.string.ok),
            null,
            null,
            null,
            true,
            false
        )

    }
    /**
     * The first listener marks the setting enabled and sends it with the view model's default
     * third argument, without closing the dialog or navigating. The second listener marks it
     * disabled, sends it with false, then dismisses and goes back. Both change the passed object
     * in place.
     */
    private fun showEnchargeNonCompatibleDialog(enchargeOverSubscription: PcsSettingData.EnchargeOversubscription) {
        DialogUtils.displayConfirmation(
            requireActivity(), getString(R.string.encharge_oversubscription_avoidance_dialog),
            DialogInterface.OnClickListener { _, _ ->
                enchargeOverSubscription.enabled = true
                pcsDetailViewModel.sendEnchargeOversubscriptionCompatible(
                    enchargeOverSubscription,
                    system?.systemId
                )
            },
            DialogInterface.OnClickListener { dialog, _ ->
                enchargeOverSubscription.enabled = false
                pcsDetailViewModel.sendEnchargeOversubscriptionCompatible(
                    enchargeOverSubscription,
                    system?.systemId,
                    false
                )
                dialog.dismiss()
                activity?.onBackPressed()
            },
            null,
            null,
            getString(R.string.cancel),
            null,
            null,
            false,
            false
        )

    }

    private fun showEnchargeOversubsciptionEnabledDialog() {
        // The flag is reset before the dialog opens, so a later emission of the LiveData does not
        // show the notice again.
        pcsDetailViewModel.isEnchargeOversubscriptionEnabled.value = false

        // The inflated view is wrapped in a ViewBinding lambda because showBasicYesNoDialog takes
        // a binding, not a View.
        val dialogBinding = LayoutInflater.from(context)
            .inflate(R.layout.layout_alert_mpu_enabled, null)
        dialogBinding.findViewById<AppCompatTextView>(R.id.tvUpdateHeader)
            .setText(getString(R.string.encharge_oversubscription_is_enabled))
        DialogUtils.showBasicYesNoDialog(
            context,
            false,
            0,
            androidx.viewbinding.ViewBinding { dialogBinding },
            0,
            null,
            null,
            null,
            getString(R.string.ok),
            null,
            null,
            { activity?.onBackPressed() },
            null,
            null,
            null,
            false,
            false
        )
    }

    /**
     * The back arrow in the toolbar does the same as the system back action.
     */
    private fun updateNavigationBar() {
        val header = getString(R.string.encharge_oversubscription)
        binding.tbEnchargeOversubscription.apply {
            addHeaderTitles(header)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }

    /**
     * Returns true when the input is rejected. When the DER3 fields are hidden it returns false at
     * once, so Done never blocks on them.
     */
    private fun validateDER3BreakerSize() : Boolean {
        if (!shouldShowDer3) {
            return false
        }
        binding.etAdditionalStorageBreakerSize.text?.let { Timber.i("DER3 Breaker Size is %s", it.toString()) }
        // A true result from showError is treated as a missing value, and a toast asks for the
        // DER3 size.
        if (showError(binding.llAdditionalStorageBreakerSize,binding.etAdditionalStorageBreakerSize)) {
            Utility.showToast(context,getString(R.string.please_enter_the_der3_breaker_size))
            return true
        }
        // Only the exact text "0" is caught here. Any other text goes on to the range check.
        if (binding.etAdditionalStorageBreakerSize.text.toString() == "0") {
            Utility.showToast(context,getString(R.string.please_enter_positive_value))
            showError(binding.llAdditionalStorageBreakerSize,binding.etAdditionalStorageBreakerSize,true)
            return true
        }
        // The limit is strict: 80 passes and 80.5 is rejected.
        if (binding.etAdditionalStorageBreakerSize.text.toString().toDouble() > 80) {
            Utility.showToast(context,getString(R.string.max_size_allowed_is_80_amps))
            showError(binding.llAdditionalStorageBreakerSize,binding.etAdditionalStorageBreakerSize,true)
            return true
        }
        // When every check passes, showError is called without the flag; the failing branches pass
        // true.
        showError(binding.llAdditionalStorageBreakerSize,binding.etAdditionalStorageBreakerSize)
        return false
    }

    /**
     * Uses the same three steps as the DER3 check (missing, exact "0", above 80), with main-port
     * messages; true means rejected.
     */
    private fun validateEnchargeBreakerSize() : Boolean {
        binding.etStorageBreakerSize.text?.let { Timber.i("Encharge Breaker Size is %s", it.toString()) }
        if (showError(binding.llStorageBreakerSize,binding.etStorageBreakerSize)) {

            Utility.showToast(context,getString(R.string.please_enter_the_encharge_breaker_size))
            return true
        }
        // This is a text comparison, so it runs before the Double parse below.
        if (binding.etStorageBreakerSize.text.toString() == "0") {
            Utility.showToast(context,getString(R.string.please_enter_positive_value))
            showError(binding.llStorageBreakerSize,binding.etStorageBreakerSize,true)
            return true
        }
        // For example, "100" parses to 100.0, which is above 80, so the field is marked and Done
        // stops.
        if (binding.etStorageBreakerSize.text.toString().toDouble() > 80) {
            Utility.showToast(context,getString(R.string.max_size_allowed_is_80_amps))
            showError(binding.llStorageBreakerSize,binding.etStorageBreakerSize,true)
            return true
        }
        showError(binding.llStorageBreakerSize,binding.etStorageBreakerSize)
        return false
    }

    /**
     * Shared by both combiner breaker fields; the caller supplies the layout and the field to
     * mark. true means rejected.
     */
    private fun validateEnchargeStoragePortBreakerSize(parentLayout: ConstraintLayout, editText : AppCompatEditText) : Boolean {
        editText.text?.let { Timber.i("Storage port Size is %s", it.toString()) }
        if (showError(parentLayout,editText)) {

            Utility.showToast(context,getString(R.string.please_enter_combiner_storage_port_breaker_size))
            return true
        }
        // The exact text "0" is rejected here, before any parsing.
        if (editText.text.toString() == "0") {
            Utility.showToast(context,getString(R.string.please_enter_positive_value))
            showError(parentLayout,editText,true)
            return true
        }
        // The combiner breakers share the same 80 limit as the main and DER3 breakers.
        if (editText.text.toString().toDouble() > 80) {
            Utility.showToast(context,getString(R.string.max_size_allowed_is_80_amps))
            showError(parentLayout,editText,true)
            return true
        }
        showError(parentLayout,editText)
        return false
    }

    /**
     * Checks an Encharge count, not a breaker size, so it has no upper limit. It rejects only a
     * missing value or the exact text "0".
     */
    private fun validateStoragePorts(
        parentLayout: ConstraintLayout,
        editText: AppCompatEditText
    ): Boolean {
        editText.text?.let { Timber.i("Storage port Size is %s", it.toString()) }
        // This is the same missing-value check the breaker validators make. It runs first so that
        // an empty field never reaches the zero comparison.
        if (showError(parentLayout,editText)
        ) {

            Utility.showToast(context,getString(R.string.please_enter_the_encharge_storage_port))
            return true
        }
        if (editText.text.toString() == "0") {
            Utility.showToast(context,getString(R.string.please_enter_positive_value))
            showError(parentLayout, editText,true)
            return true
        }
        // The count passed, and showError is called without the flag; true is passed only when
        // rejecting.
        showError(parentLayout,editText)
        return false
    }

}
