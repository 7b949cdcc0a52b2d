/*
 * Runs the first screen of replacing a gateway device. It shows a helper list and lets the user
 * pick the old device's serial number from the system's list: the choice is automatic when there
 * is one, and made through a bottom sheet when there are several. The chosen serial is kept in
 * currentEnvoy and written into a read-only field. It is also sent to the parent fragment, and
 * Next is enabled only while that field has text. On Next, the parent is told to go to step two
 * and whether the yes option was checked.
 */
package com.dalvaza.installer.view.support.envoyreplacement

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.api.LanneLixEnvoyRequest
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.makeLinks
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.BottomOptionsSheet.OptionItem
import com.dalvaza.installer.view.custom.CustomEditText
import timber.log.Timber

class EnvoyReplacementStepOneFragment : BaseFragment(),
    BottomOptionsSheet.BottomOptionsSelected<BottomOptionsSheet.OptionItem> {

    /**
     * Read from the arguments in onCreate. When it is null, the envoy list stays empty and the
     * yes/no row is hidden, so Next stays disabled.
     */
    private var system: EnSystem? = null

    /**
     * Rebuilt on each onViewCreated. It is cleared first so that recreating the view does not add
     * the same serials twice.
     */
    private val envoys = ArrayList<BottomOptionsSheet.OptionItem>()

    /**
     * The serial that was last selected. It is null until a choice is made, and the bottom sheet
     * uses it to mark the current option.
     */
    private var currentEnvoy: String? = null
    /**
     * Inside this class the name refers to this field, so onCreate calls super.getParentFragment()
     * to reach the fragment that hosts this one.
     */
    private var parentFragment: LanneLixFragment? = null

    companion object {
        /**
         * Only the system goes into the arguments, under "SYSTEM". The parent is kept only in the
         * field, so it does not survive when the fragment is recreated.
         */
        fun newInstance(system: EnSystem?, parentFragment: LanneLixFragment? = null): EnvoyReplacementStepOneFragment {
            val frag = EnvoyReplacementStepOneFragment()
            frag.arguments = Bundle().apply { putParcelable("SYSTEM", system) }
            frag.parentFragment = parentFragment
            return frag
        }
    }

    /**
     * The system is read back from the arguments and the parent from the fragment it is nested in,
     * so a fragment recreated by the system keeps both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        system = arguments?.getParcelable("SYSTEM")
        // Keeps the instance passed to newInstance. Otherwise it takes the hosting fragment if
        // that is a LanneLixFragment, and else null, in which case selections and Next reach no
        // parent.
        parentFragment = parentFragment ?: super.getParentFragment() as? LanneLixFragment
    }

    /**
     * Caps the font scale at 1.0 and leaves smaller scales unchanged. For example, 1.3 becomes
     * 1.0, so scaledDensity equals density.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0f) {
            // limit font scaling to maximum 1
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics

            val wm = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            // Refreshes the metrics from the display before scaledDensity is overwritten below.
            wm?.defaultDisplay?.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            activity?.resources?.updateConfiguration(configuration, metrics)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.envoy_replacement_step_one_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adjustFontScale(resources.configuration)

        Timber.i("EnvoyReplacementStepOneFragment", "Screen started")
        ActivationLogUtils.logSimpleStatusEvent(context, "ig_gateway_replacement_step_1", "started")

        val envoyHelperList = resources.getStringArray(R.array.envoy_replacement_helper_desc_1)
        val envoyReplacementHelperAdapter = EnvoyReplacementAdapter(envoyHelperList, null)
        val rvEnvoyReplacementHelper = requireView().findViewById<RecyclerView>(R.id.rvEnvoyReplacementHelper)
        rvEnvoyReplacementHelper.layoutManager = LinearLayoutManager(context)
        rvEnvoyReplacementHelper.adapter = envoyReplacementHelperAdapter
        rvEnvoyReplacementHelper?.adapter?.notifyDataSetChanged()

        // Without a key listener the field cannot be typed in. Its text changes only through
        // updateSelectedEnvoyDetails, which updateNextButton relies on.
        requireView().findViewById<CustomEditText>(R.id.etEnvoy).keyListener = null

        // The yes/no row only appears for RoW systems; when it is hidden, Next always reports
        // false for isSolrovoTheTopOnSystem.
        if (system?.isRoWSystem(context) == true) {
            requireView().findViewById<View>(R.id.row_solrovo_replace_view).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.row_solrovo_replace_view).visibility = View.GONE
        }

        // get all envoys
        envoys.clear()
        system?.envoys?.forEach { envoy ->
            envoys.add(OptionItem(envoy.serialNumber))
        }

        // if only one envoy, auto-select it and hide the drop-down icon
        when {
            // With a single device, it is selected at once and Next is enabled without any input.
            // No click listener is set, so tapping the field opens no sheet.
            envoys.size == 1 -> {
                requireView().findViewById<CustomEditText>(R.id.etEnvoy).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                updateSelectedEnvoyDetails(envoys.first().option)
            }
            // With several devices, the sheet reports its choice back through
            // onBottomOptionsSelected. An empty list matches neither branch: the field stays blank
            // and Next stays disabled.
            envoys.isNotEmpty() -> {
                requireView().findViewById<CustomEditText>(R.id.etEnvoy).setOnClickListener {
                    // Null before the first choice, so the sheet opens with no option marked.
                    val selectedEnvoy = currentEnvoy?.let { OptionItem(it) }
                    activity?.supportFragmentManager?.also {
                        DialogUtils.showBottomSheet(
                            it,
                            getString(R.string.select_old_envoy),
                            selectedEnvoy,
                            envoys,
                            2,
                            this
                        )
                    }
                }
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvLearnMoreLink).makeLinks(
            getString(R.string.learn_more) to View.OnClickListener {
                // When no URL is returned, tapping the link does nothing.
                Utility.getReplacementTechBriefUrl(context)?.let { url ->
                    Utility.loadUrl(activity, getString(R.string.device_replacement_tech_brief),
                        url, showLoading = true,
                        alternateText = R.string.this_feature_requires_internet_connectivity)
                }
            }
        )

        requireView().findViewById<LinearLayout>(R.id.btnNext).setOnClickListener {
            // Determine the value of 'isSolrovoTheTopOnSystem'
            val yesNoViewLayout = requireView().findViewById<View>(R.id.row_solrovo_replace_view)
            val isSolrovoTheTopOnSystem = yesNoViewLayout.visibility == View.VISIBLE &&
                    yesNoViewLayout.findViewById<RadioButton>(R.id.rbYes).isChecked

            // Pass the value to the LanneLixFragment
            parentFragment?.updateEnvoyReplacementStep(
                LanneLixEnvoyRequest.EnvoyReplacementStep.STEP_TWO,
                isSolrovoTheTopOnSystem
            )
            // mark the parent as being at the half step view
            parentFragment?.updateIsAtHalfStepView(true)
        }

        // Sets the starting state. With several devices the field is still empty here, so Next
        // starts disabled.
        updateNextButton()
    }

    /**
     * The steps run in this order: store the serial, show it, pass it to the parent as the old
     * serial, then re-check Next, which reads the field's text. It calls requireView, so it must
     * run only after the view exists.
     */
    private fun updateSelectedEnvoyDetails(selectedEnvoy: String?) {
        currentEnvoy = selectedEnvoy
        requireView().findViewById<CustomEditText>(R.id.etEnvoy).setText(currentEnvoy)
        parentFragment?.setOldSerialNumber(currentEnvoy)
        updateNextButton()
    }

    override fun onBottomOptionsSelected(requestType: Int, option: OptionItem?, position: Int) {
        // A null option or null text is ignored, and the previous selection stays.
        option?.option?.let { updateSelectedEnvoyDetails(it) }
    }

    // update the enabled/disabled state of the 'Next' button
    private fun updateNextButton() {
        // Uses view? rather than requireView, so without a view the method changes nothing.
        val nextButton = view?.findViewById<LinearLayout>(R.id.btnNext)
        if (nextButton != null) {
            val serialField = view?.findViewById<CustomEditText>(R.id.etEnvoy)
            val hasSerial = serialField?.text?.isNotEmpty() == true
            nextButton.isEnabled = hasSerial
        }
    }

    /**
     * Connectivity changes do not affect this screen.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {}
}
