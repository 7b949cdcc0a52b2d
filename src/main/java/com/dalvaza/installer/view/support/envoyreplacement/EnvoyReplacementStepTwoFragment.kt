/*
 * Drives the second step of a gateway replacement. The user supplies the new gateway serial number
 * and, in whole-unit mode, a new Solrovo serial number, each by launching SerialNumberActivity for
 * a result. Each returned serial is written into its read-only field and pushed to parentFragment,
 * which holds the serials; Next stays disabled until the required fields are filled and then calls
 * parentFragment.submitRequestFromStepTwo. Events from the parent's view model flow are collected
 * while the view is started, to move to step three, show toasts or report success. newInstance is
 * the only shown way to set system and the mode flag, and they must be in place before
 * onViewCreated reads them.
 */
package com.dalvaza.installer.view.support.envoyreplacement

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.api.LanneLixEnvoyRequest
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnvoyReplacementScreenEvent
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.makeLinks
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity
import com.google.android.material.textfield.TextInputLayout

import kotlinx.coroutines.launch

import timber.log.Timber
import app.lannelix.ui.EnvoyReplacementStepTwoClickListener
import app.lannelix.ui.EnvoyReplacementStepTwoDialogListener

/**
 * Implements BottomOptionsSheet.BottomOptionsSelected so a bottom sheet can report a chosen option
 * back through onBottomOptionsSelected.
 */
class EnvoyReplacementStepTwoFragment : BaseFragment(),
    BottomOptionsSheet.BottomOptionsSelected<BottomOptionsSheet.OptionItem> {

    /**
     * Receives the new serials, the submit call and step changes, and supplies the event flow;
     * when null, every call through it is skipped and no events are collected.
     */
    var parentFragment: LanneLixFragment? = null

    /**
     * Request code for the gateway scan, also reused as the type argument to
     * updateClearButtonVisibility.
     */
    private val SERIAL_NUMBER_ACTIVITY_GATEWAY = 100
    /**
     * Request code for the Solrovo scan, distinct from 100 so onActivityResult can tell which
     * field a result belongs to.
     */
    private val SERIAL_NUMBER_ACTIVITY_SOLROVO = 200

    /**
     * Last option chosen in the bottom options sheet; written only by onBottomOptionsSelected.
     */
    private var currentEnvoy: String? = null
    /**
     * Selects whole-unit mode: it changes the helper list and title, shows the Solrovo row, and
     * requires both serials before Next is enabled.
     */
    private var isWholeSolrovoUnitReplacementForRow = false
    /**
     * Source of the old Solrovo serial passed to the parent after a Solrovo scan; when null, an
     * empty string is passed instead.
     */
    private var system: EnSystem? = null

    companion object {
        /**
         * The arguments are stored in plain fields rather than a Bundle, so an instance the
         * framework recreates through the no-argument constructor starts with null system and
         * parent and the flag false.
         */
        fun newInstance(
            system: EnSystem?,
            parentFragment: LanneLixFragment? = null,
            isWholeSolrovoUnitReplacementForRow: Boolean = false
        ): EnvoyReplacementStepTwoFragment {
            val fragment = EnvoyReplacementStepTwoFragment()
            fragment.system = system
            fragment.parentFragment = parentFragment
            fragment.isWholeSolrovoUnitReplacementForRow = isWholeSolrovoUnitReplacementForRow
            return fragment
        }
    }

    /**
     * Caps the font scale at 1.0 for this screen. For a user setting of 1.3 the configuration
     * becomes 1.0 and scaledDensity becomes 1.0 times density, so with density 2.75 it is 2.75; a
     * scale of 0.85 or 1.0 is left untouched. The passed configuration object is changed and then
     * applied to the activity's resources.
     */
    private fun adjustFontScale(configuration: Configuration) {

        if (configuration.fontScale > 1.0f) {
            configuration.fontScale = 1.0f
            val metrics: DisplayMetrics = resources.displayMetrics
            val wm: WindowManager? = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            // Refreshes the metrics from the current display before scaledDensity is recomputed
            // from them.
            wm?.defaultDisplay?.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            activity?.resources?.updateConfiguration(configuration, metrics)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is the fragment's own Resources configuration object, so adjustFontScale changes it
        // in place.
        val configuration = this.resources.configuration
        adjustFontScale(configuration)
        Timber.i("Screen started: EnvoyReplacementStepTwoFragment")
        ActivationLogUtils.logSimpleStatusEvent(context, "ig_gateway_replacement_step_2", "started")
        // Both modes use the same adapter type; only the string array of helper steps differs.
        val adapter = if (isWholeSolrovoUnitReplacementForRow) {
            EnvoyReplacementAdapter(resources.getStringArray(R.array.envoy_solrovo_whole_unit_replacement_helper_desc_2), null)
        } else {
            EnvoyReplacementAdapter(resources.getStringArray(R.array.envoy_replacement_helper_desc_2), null)
        }

        val rvEnvoyReplacementHelper: RecyclerView = requireView().findViewById(R.id.rvEnvoyReplacementHelper)
        rvEnvoyReplacementHelper.layoutManager = LinearLayoutManager(context)
        rvEnvoyReplacementHelper.adapter = adapter
        rvEnvoyReplacementHelper.adapter?.notifyDataSetChanged()

        // The Solrovo scan row is shown only in whole-unit mode; in the other mode its views still
        // exist and are wired below but stay hidden.
        if (isWholeSolrovoUnitReplacementForRow) {
            requireView().findViewById<View>(R.id.new_solrovo_scan_view).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.new_solrovo_scan_view).visibility = View.GONE
        }

        // Reference views
        val newEnvoyView = requireView().findViewById<View>(R.id.newEnvoy)
        val newSolrovoView = requireView().findViewById<View>(R.id.new_solrovo_scan_view)

        // Initialize views
        val ivScanActionEnvoy = newEnvoyView.findViewById<ImageView>(R.id.ivScanAction)
        // Each control gets its own listener instance, carrying this fragment and a distinct
        // integer from 0 to 7.
        ivScanActionEnvoy.setOnClickListener(EnvoyReplacementStepTwoClickListener(this@EnvoyReplacementStepTwoFragment, 2))

        val ivScanActionSolrovo = newSolrovoView.findViewById<ImageView>(R.id.ivScanAction)
        ivScanActionSolrovo.setOnClickListener(EnvoyReplacementStepTwoClickListener(this@EnvoyReplacementStepTwoFragment, 3))

        val etSerialNumberEnvoy = newEnvoyView.findViewById<CustomEditText>(R.id.etSerialNumber)
        val tilSerialNumberEnvoy = newEnvoyView.findViewById<TextInputLayout>(R.id.tilSerialNumber)
        // The hint is the only thing that labels each row, since both rows share the same child
        // layout.
        tilSerialNumberEnvoy.hint = getString(R.string.scan_envoy)
        // field is read-only; tapping it opens the serial number screen
        etSerialNumberEnvoy.keyListener = null
        etSerialNumberEnvoy.isFocusable = false
        etSerialNumberEnvoy.setOnClickListener(EnvoyReplacementStepTwoClickListener(this@EnvoyReplacementStepTwoFragment, 0))

        val etSerialNumberSolrovo = newSolrovoView.findViewById<CustomEditText>(R.id.etSerialNumber)
        val tilSerialNumberSolrovo = newSolrovoView.findViewById<TextInputLayout>(R.id.tilSerialNumber)
        tilSerialNumberSolrovo.hint = getString(R.string.scan_solrovo)
        // field is read-only; tapping it opens the serial number screen
        etSerialNumberSolrovo.keyListener = null
        etSerialNumberSolrovo.isFocusable = false
        etSerialNumberSolrovo.setOnClickListener(EnvoyReplacementStepTwoClickListener(this@EnvoyReplacementStepTwoFragment, 1))

        val ivClearSolrovo = newSolrovoView.findViewById<ImageView>(R.id.ivClear)
        ivClearSolrovo.setOnClickListener(EnvoyReplacementStepTwoClickListener(this@EnvoyReplacementStepTwoFragment, 4))

        val ivClearEnvoy = newEnvoyView.findViewById<ImageView>(R.id.ivClear)
        ivClearEnvoy.setOnClickListener(EnvoyReplacementStepTwoClickListener(this@EnvoyReplacementStepTwoFragment, 5))

        val btnNextView: LinearLayout = requireView().findViewById<LinearLayout>(R.id.btnNext)
        btnNextView.setOnClickListener(EnvoyReplacementStepTwoClickListener(this@EnvoyReplacementStepTwoFragment, 6))

        val llTutorial: AppCompatTextView = requireView().findViewById(R.id.tvLearnMoreLink)
        // makeLinks receives a pair made of the link text and the listener for that text.
        val items = getString(R.string.learn_more) to EnvoyReplacementStepTwoClickListener(this@EnvoyReplacementStepTwoFragment, 7)
        llTutorial.makeLinks(items)

        // Dynamically update the title based on replacement type
        val tvNewEnvoy = requireView().findViewById<TextView>(R.id.tvNewEnvoy)
        tvNewEnvoy?.text = if (isWholeSolrovoUnitReplacementForRow) {
            getString(R.string.install_new_solrovo)
        } else {
            getString(R.string.install_new_envoy)
        }

        // Sets the initial enabled state of Next from whatever the fields hold at this point.
        updateNextButton()

        // Collection runs only if the parent, its view model and the flow are all present;
        // otherwise events never reach this screen.
        parentFragment?.envoyReplacementViewModel?.envoyReplacementScreenEventFlow?.let { flow ->
            val lifecycleOwner = viewLifecycleOwner
            lifecycleOwner.lifecycleScope.launch {
                // repeatOnLifecycle cancels the collector when the view drops below STARTED and
                // restarts it on return, and viewLifecycleOwner ends it with the view, so events
                // are handled only while the view is at least started.
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // Only GotoStep3, ShowToast and ReplacementRequestSuccess are acted on; any
                    // other event is dropped.
                    flow.collect { event ->
                        when (event) {
                            EnvoyReplacementScreenEvent.GotoStep3 -> {
                                gotoStep3()
                            }

                            is EnvoyReplacementScreenEvent.ShowToast -> {
                                // The message is resolved to text with the current context at
                                // display time.
                                Utility.showToast(context, event.message.string(requireContext()))
                            }

                            is EnvoyReplacementScreenEvent.ReplacementRequestSuccess -> {
                                parentFragment?.handleSuccess(event.newEnvoyPartNumber)
                            }

                            else -> {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the parent to switch to step three, passing the mode flag along, and sets the parent's
     * half-step view flag.
     */
    private fun gotoStep3() {
        parentFragment?.updateEnvoyReplacementStep(LanneLixEnvoyRequest.EnvoyReplacementStep.STEP_THREE, isWholeSolrovoUnitReplacementForRow)
        parentFragment?.updateIsAtHalfStepView(true)
    }

    /**
     * Logs completion with the old and new serials as the parent currently holds them, then asks
     * the parent to submit; outcome events such as ReplacementRequestSuccess are handled by the
     * collector set up in onViewCreated.
     */
    fun onNextButtonClick(view: View) {
        DalvazaEventManager.getInstance(context)?.logEvent(
            "ig_gateway_replacement_step_2",
            DalvazaEventParam(
                status = "Completed",
                oldEnvoySerialNumber = parentFragment?.oldSerialNumber,
                newEnvoySerialNumber = parentFragment?.newSerialNumber
            )
        )

        // The mode flag tells the parent whether to include the Solrovo serials in the request.
        parentFragment?.submitRequestFromStepTwo(isWholeSolrovoUnitReplacementForRow)
    }


    /**
     * Helper method to start the SerialNumberActivity for result.
     */
    private fun startSerialNumberActivity(
        inputType: Int,
        serialNumber: String = "",
        requestCode: Int,
        deviceType: String
    ) {
        // inputType is 0 from the scan icons, which leave input at the empty default, and 1 from
        // the field taps, which pass the field's current text. requestCode decides which field
        // onActivityResult fills.
        val intent = Intent(context, SerialNumberActivity::class.java)
            .putExtra("input_type", inputType)
            .putExtra("input", serialNumber)
            .putExtra("device_type", deviceType)
        startActivityForResult(intent, requestCode)
        Timber.i("EnvoyReplacementStepTwoFragment: Scan init : $inputType")
    }

    /**
     * Handles the result from the SerialNumberActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are cancelled or carry no data change nothing: the fields and the parent's
        // serials keep their values.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SERIAL_NUMBER_ACTIVITY_GATEWAY &&
            resultCode == Activity.RESULT_OK &&
            data != null
        ) {
            // A missing serial_number extra gives null; setText(null) then empties the field, and
            // null is passed to the parent.
            val serialNumber: SerialNumber? =
                data.getParcelableExtra("serial_number")
            val newEnvoyView: View? = view?.findViewById<View>(R.id.newEnvoy)
            val newEnvoyEditText = newEnvoyView?.findViewById<CustomEditText>(R.id.etSerialNumber)
            newEnvoyEditText?.setText(serialNumber?.serialNumber)
            // The clear icon and Next are refreshed after setText so they reflect the new text.
            updateClearButtonVisibility(SERIAL_NUMBER_ACTIVITY_GATEWAY)
            updateNextButton()
            parentFragment?.setNewSerialNumber(serialNumber?.serialNumber)

        } else if (requestCode == SERIAL_NUMBER_ACTIVITY_SOLROVO &&
            resultCode == Activity.RESULT_OK &&
            data != null
        ) {
            val serialNumber: SerialNumber? =
                data.getParcelableExtra("serial_number")
            val newSolrovoView: View? = view?.findViewById<View>(R.id.new_solrovo_scan_view)
            val newSolrovoEditText =
                newSolrovoView?.findViewById<CustomEditText>(R.id.etSerialNumber)
            newSolrovoEditText?.setText(serialNumber?.serialNumber)
            updateClearButtonVisibility(SERIAL_NUMBER_ACTIVITY_SOLROVO)
            updateNextButton()
            parentFragment?.setNewSolrovoSerialNumber(serialNumber?.serialNumber)
            // The old Solrovo serial is the first entry of system.getEnpowersOfEnvoy(null), or an
            // empty string when system is null or the list is empty. It is set again on every
            // successful Solrovo scan.
            parentFragment?.setOldSolrovoSerialNumber(system?.getEnpowersOfEnvoy(null)?.firstOrNull()?.serialNumber ?: "")
        }
    }

    /**
     * Handles item selection from the bottom options sheet.
     */
    override fun onBottomOptionsSelected(requestType: Int, option: BottomOptionsSheet.OptionItem?, position: Int) {
        // A null option is ignored. Otherwise currentEnvoy ends equal to option.option whatever it
        // held before, because the inner reset is overwritten at once.
        if (option == null) return

        if (currentEnvoy != option.option) {
            currentEnvoy = null
        }
        currentEnvoy = option.option
    }

    /**
     * Opens the serial number screen for the gateway with no prefilled serial.
     */
    fun onEnvoyScanIconClick(view: View) {
        startSerialNumberActivity(
            inputType = 0,
            requestCode = SERIAL_NUMBER_ACTIVITY_GATEWAY,
            deviceType = DeviceType.ENVOY.value
        )
    }

    fun onSolrovoScanIconClick(view: View) {
        startSerialNumberActivity(
            inputType = 0,
            requestCode = SERIAL_NUMBER_ACTIVITY_SOLROVO,
            deviceType = DeviceType.SOLROVO.value
        )
    }

    /**
     * Opens the serial number screen with the current gateway text prefilled, or an empty string
     * if the row is not found, so an existing value can be edited.
     */
    fun onEnvoyFieldClick(view: View) {
        val newEnvoyView: View? = this.view?.findViewById<View>(R.id.newEnvoy)
        val newEnvoyEditText = newEnvoyView?.findViewById<CustomEditText>(R.id.etSerialNumber)
        val serialNumber = if (newEnvoyEditText != null) newEnvoyEditText.text.toString() else ""
        startSerialNumberActivity(
            inputType = 1,
            requestCode = SERIAL_NUMBER_ACTIVITY_GATEWAY,
            serialNumber = serialNumber,
            deviceType = DeviceType.ENVOY.value
        )
    }

    /**
     * Same as onEnvoyFieldClick but for the Solrovo row, reporting back under the Solrovo request
     * code.
     */
    fun onSolrovoFieldClick(view: View) {
        val newSolrovoView: View? = this.view?.findViewById<View>(R.id.new_solrovo_scan_view)
        val newSolrovoEditText = newSolrovoView?.findViewById<CustomEditText>(R.id.etSerialNumber)
        val serialNumber = if (newSolrovoEditText != null) newSolrovoEditText.text.toString() else ""
        startSerialNumberActivity(
            inputType = 1,
            requestCode = SERIAL_NUMBER_ACTIVITY_SOLROVO,
            serialNumber = serialNumber,
            deviceType = DeviceType.SOLROVO.value
        )
    }

    /**
     * Does nothing when Utility returns no tech brief URL. Otherwise it opens the URL with the
     * tech brief title and passes the this_feature_requires_internet_connectivity string resource.
     */
    fun onTechBriefClick(view: View) {
        val technicalBriefUrl = Utility.getReplacementTechBriefUrl(context)
        var helpUrl: String? = null
        if (technicalBriefUrl != null) {
            helpUrl = technicalBriefUrl
        } else {
            return
        }

        Utility.loadUrl(
            activity,
            getString(R.string.device_replacement_tech_brief),
            helpUrl,
            null,
            true,
            false,
            null,
            null,
            R.string.this_feature_requires_internet_connectivity
        )
    }

    /**
     * Does nothing while the view is absent, because btnNext is then null. Otherwise Next is
     * enabled only when the gateway field is non-empty.
     */
    private fun updateNextButton() {
        val btnNext = view?.findViewById<LinearLayout>(R.id.btnNext)
        if (btnNext != null) {
            val newEnvoyView: View? = view?.findViewById<View>(R.id.newEnvoy)
            val etEnvoySerialNumber = newEnvoyView?.findViewById<CustomEditText>(R.id.etSerialNumber)
            btnNext.isEnabled = etEnvoySerialNumber?.text?.isNotEmpty() == true
        }

        // In whole-unit mode Next needs both fields filled; the Solrovo check is ANDed onto the
        // gateway result computed above, so the gateway rule is applied first and can only be
        // narrowed here.
        if (isWholeSolrovoUnitReplacementForRow) {
            // Example in whole-unit mode: with the gateway field filled and the Solrovo field
            // empty, the first check gives true and this one gives false, so Next stays disabled.
            val isNextButtonEnabled = btnNext?.isEnabled == true
            val newSolrovoView: View? = view?.findViewById(R.id.new_solrovo_scan_view)
            val etSolrovoSerialNumber =
                newSolrovoView?.findViewById<CustomEditText>(R.id.etSerialNumber)
            btnNext?.isEnabled = isNextButtonEnabled && etSolrovoSerialNumber?.text?.isNotEmpty() == true
        }
    }

    /**
     * Shows a row's clear icon only while its field has text. Type 100 updates the gateway row,
     * 200 updates the Solrovo row, and any other value updates both. requireView throws when there
     * is no view, so this must run only while the view exists.
     */
    private fun updateClearButtonVisibility(type: Int) {
        if (type == SERIAL_NUMBER_ACTIVITY_GATEWAY) {
            val newEnvoyView: View = requireView().findViewById<View>(R.id.newEnvoy)
            val etEnvoySerialNumber = newEnvoyView.findViewById<CustomEditText>(R.id.etSerialNumber)
            val ivClearEnvoy = newEnvoyView.findViewById<ImageView>(R.id.ivClear)
            ivClearEnvoy.visibility = if (!TextUtils.isEmpty(etEnvoySerialNumber.text.toString())) View.VISIBLE else View.GONE
        } else if (type == SERIAL_NUMBER_ACTIVITY_SOLROVO) {
            val newSolrovoView: View = requireView().findViewById<View>(R.id.new_solrovo_scan_view)
            val etSolrovoSerialNumber = newSolrovoView.findViewById<CustomEditText>(R.id.etSerialNumber)
            val ivClearSolrovo = newSolrovoView.findViewById<ImageView>(R.id.ivClear)
            ivClearSolrovo.visibility = if (!TextUtils.isEmpty(etSolrovoSerialNumber.text.toString())) View.VISIBLE else View.GONE
        } else {
            val newEnvoyView: View = requireView().findViewById<View>(R.id.newEnvoy)
            val etEnvoySerialNumber = newEnvoyView.findViewById<CustomEditText>(R.id.etSerialNumber)
            val ivClearEnvoy = newEnvoyView.findViewById<ImageView>(R.id.ivClear)
            ivClearEnvoy.visibility = if (TextUtils.isEmpty(etEnvoySerialNumber.text.toString())) View.GONE else View.VISIBLE

            val newSolrovoView: View = requireView().findViewById<View>(R.id.new_solrovo_scan_view)
            val etSolrovoSerialNumber = newSolrovoView.findViewById<CustomEditText>(R.id.etSerialNumber)
            val ivClearSolrovo = newSolrovoView.findViewById<ImageView>(R.id.ivClear)
            ivClearSolrovo.visibility = if (!TextUtils.isEmpty(etSolrovoSerialNumber.text.toString())) View.VISIBLE else View.GONE
        }
    }

    /**
     * The positive action goes to a dialog listener with code 0; the negative action is a no-op,
     * leaving the field as it was.
     */
    fun showClearEnvoyDialog(view: View) {
        DialogUtils.displayConfirmation(
            activity,
            getString(R.string.sure_to_clear),
            EnvoyReplacementStepTwoDialogListener(this@EnvoyReplacementStepTwoFragment, 0),
            { _, _ -> }
        )
    }

    /**
     * Acts only when the gateway field has text, so an empty field leaves the parent untouched. It
     * empties the field, clears the parent's new serial, hides the clear icon, disables Next in
     * both modes and sets the half-step view flag.
     */
    fun clearNewEnvoySerialNumber(dialogInterface: DialogInterface?, which: Int) {
        val newEnvoyView: View? = view?.findViewById<View>(R.id.newEnvoy)
        val etEnvoySerialNumber = newEnvoyView?.findViewById<CustomEditText>(R.id.etSerialNumber)
        val serialNumber = if (etEnvoySerialNumber != null) etEnvoySerialNumber.text.toString() else ""
        if (!TextUtils.isEmpty(serialNumber)) {
            val newEnvoyEditText = newEnvoyView?.findViewById<CustomEditText>(R.id.etSerialNumber)
            newEnvoyEditText?.setText("")
            parentFragment?.setNewSerialNumber(null)
            updateClearButtonVisibility(SERIAL_NUMBER_ACTIVITY_GATEWAY)
            updateNextButton()
            parentFragment?.updateIsAtHalfStepView(true)
        }
    }

    /**
     * Same flow as showClearEnvoyDialog, with dialog listener code 1.
     */
    fun showClearSolrovoDialog(view: View) {
        DialogUtils.displayConfirmation(
            activity,
            getString(R.string.sure_to_clear),
            EnvoyReplacementStepTwoDialogListener(this@EnvoyReplacementStepTwoFragment, 1),
            { _, _ -> }
        )
    }

    /**
     * Uses the same guard as clearNewEnvoySerialNumber: nothing happens unless the Solrovo field
     * has text, and afterwards the Solrovo clear icon is hidden and Next is disabled.
     */
    fun clearNewSolrovoSerialNumber(dialogInterface: DialogInterface?, which: Int) {
        val newSolrovoView: View? = view?.findViewById<View>(R.id.new_solrovo_scan_view)
        val etSolrovoSerialNumber =
            newSolrovoView?.findViewById<CustomEditText>(R.id.etSerialNumber)
        val serialNumber = if (etSolrovoSerialNumber != null) etSolrovoSerialNumber.text.toString() else ""
        if (!TextUtils.isEmpty(serialNumber)) {
            val newSolrovoEditText =
                newSolrovoView?.findViewById<CustomEditText>(R.id.etSerialNumber)
            newSolrovoEditText?.setText("")
            // Only the new Solrovo serial is reset; the old Solrovo serial set from the scan
            // result stays in the parent.
            parentFragment?.setNewSolrovoSerialNumber(null)
            updateClearButtonVisibility(SERIAL_NUMBER_ACTIVITY_SOLROVO)
            updateNextButton()
            parentFragment?.updateIsAtHalfStepView(true)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.envoy_replacement_step_two_fragment, container, false)
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // No operation needed
    }
}
