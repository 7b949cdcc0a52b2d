/*
 * Runs the second envoy replacement step, where the installer supplies the new envoy's serial
 * number. Typing into the serial field is disabled: tapping the field or the scan icon goes
 * through ActionClickListener to startSerialNumberActivity, and the value comes back in
 * onActivityResult. That result is written to the field and to the host LanneLixActivity's view
 * model. Afterwards updateClearButtonVisibility and updateNextButton refresh the buttons from the
 * field's text. The same two refreshes run after a clear, and the Next button stays disabled until
 * the field holds text.
 */
package com.dalvaza.installer.view.support

import android.app.Activity
import android.content.Context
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

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.SerialNumber
import com.dalvaza.installer.view.adapter.EnvoyReplacementAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.meter.LanneLixActivity
import com.dalvaza.installer.view.systems.SerialNumberActivity
import com.google.android.material.textfield.TextInputLayout

import timber.log.Timber
import com.dalvaza.installer.view.base.NetworkCallbackState

class EnvoyReplacementStepTwoFragment : BaseFragment(), BottomOptionsSheet.BottomOptionsSelected {

    /**
     * Request code used both to launch SerialNumberActivity and to recognise its result in
     * onActivityResult.
     */
    val SERIAL_NUMBER_ACTIVITY = 100

    var currentEnvoy: String? = null
    /**
     * Set by ActionClickListener before it opens the serial number screen for editing.
     */
    var serialNumberType: EnvoyReplacementFragment.Envoy? = null
    var system: EnSystem? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.envoy_replacement_step_two_fragment, container, false)
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Larger system font scales are capped at 1 for this activity. For example, a scale of 1.3
        // with a density of 2 gives a scaledDensity of 2 rather than 2.6. The configuration object
        // is changed in place and then applied to the activity's resources.
        if (resources.configuration.fontScale > 1) {
            val configuration: Configuration = resources.configuration
            configuration.fontScale = 1F //0.85 small size, 1 normal size, 1,15 big etc

            //get metrics and apply to config
            val metrics: DisplayMetrics = resources.displayMetrics
            val wm = (activity?.getSystemService(Context.WINDOW_SERVICE)) as? WindowManager
            wm?.defaultDisplay?.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            activity?.resources?.updateConfiguration(configuration, metrics)
        }

        Timber.i(EnvoyReplacementStepTwoFragment::class.java.simpleName, "Screen started")

        // The helper list is built from the step two description strings, and the adapter's second
        // argument is null.
        val adapter =
            EnvoyReplacementAdapter(
                resources.getStringArray(R.array.envoy_replacement_helper_desc_2), null
            )
        requireView().findViewById<RecyclerView>(R.id.rvEnvoyReplacementHelper).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvEnvoyReplacementHelper).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvEnvoyReplacementHelper).adapter?.notifyDataSetChanged()

        val newEnvoyView = requireView().findViewById<View>(R.id.newEnvoy)
        newEnvoyView.findViewById<ImageView>(R.id.ivScanAction)
            .setOnClickListener(ActionClickListener(ActionClickListener.ACTION_SCAN, this))
        newEnvoyView.findViewById<TextInputLayout>(R.id.tilSerialNumber).hint =
            getString(R.string.scan_envoy)
        newEnvoyView.findViewById<CustomEditText>(R.id.etSerialNumber).apply {
            // Without a key listener or focus, the field cannot be typed into, so a tap opens the
            // serial number screen instead.
            keyListener = null
            isFocusable = false
            setOnClickListener(
                ActionClickListener(
                    ActionClickListener.ACTION_EDIT_SERIAL_NUMBER, this@EnvoyReplacementStepTwoFragment
                )
            )
        }

        newEnvoyView.findViewById<ImageView>(R.id.ivClear)
            .setOnClickListener(ActionClickListener(ActionClickListener.ACTION_CLEAR, this))

        requireView().findViewById<LinearLayout>(R.id.btnNext)
            .setOnClickListener(ActionClickListener(ActionClickListener.ACTION_NEXT, this))

        //Set envoy labels
        requireView().findViewById<TextView>(R.id.tvNewEnvoy)
            ?.text = getString(R.string.install_new_envoy)
        val new = getString(R.string.install_new_envoy)

        //Update next button status
        updateNextButton()

    }

    /**
     * Enables Next only when the serial field exists and is not empty. If the view is gone,
     * btnNext is null and nothing happens.
     */
    fun updateNextButton() {
        val btnNext = view?.findViewById<LinearLayout>(R.id.btnNext)
        if (btnNext != null) {
            val newEnvoy = view?.findViewById<View>(R.id.newEnvoy)
            val newEnvoySerialNumber =
                newEnvoy?.findViewById<AppCompatEditText>(R.id.etSerialNumber)

            val showNext =
                newEnvoySerialNumber != null && newEnvoySerialNumber.text != null && newEnvoySerialNumber.text?.isNotEmpty() == true
            btnNext.isEnabled = showNext
        }
    }

    override fun onBottomOptionsSelected(type: Int, option: Option?, position: Int) {

        // A null option is ignored. Any other option must be a BottomOptionsSheet.OptionItem, or
        // the cast throws ClassCastException.
        if (option == null)
            return

        option as BottomOptionsSheet.OptionItem

        if (currentEnvoy != option.option)
            currentEnvoy = null

        currentEnvoy = option.option
        // The chosen option's text goes to the etEnvoy field, which is separate from the serial
        // number field.
        requireView().findViewById<CustomEditText>(R.id.etEnvoy).setText(currentEnvoy)
    }

    companion object {
        /**
         * Opens SerialNumberActivity for an envoy device, passing the input type (0 to edit, 1 to
         * scan) and the current serial, which defaults to an empty string. The result comes back
         * to the fragment's onActivityResult under its SERIAL_NUMBER_ACTIVITY code.
         */
        fun startSerialNumberActivity(
            envoyReplacementFragment: EnvoyReplacementStepTwoFragment,
            scanInputType: Int,
            currentSerialNumber: String? = ""
        ) {
            envoyReplacementFragment.startActivityForResult(
                Intent(
                    envoyReplacementFragment.context,
                    SerialNumberActivity::class.java
                )
                    .putExtra("input_type", scanInputType)
                    .putExtra("input", currentSerialNumber)
                    .putExtra("device_type", DeviceType.ENVOY.value),
                envoyReplacementFragment.SERIAL_NUMBER_ACTIVITY
            )

            Timber.i(
                EnvoyReplacementStepTwoFragment::class.java.simpleName,
                "Scan init : $scanInputType"
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or one without data is ignored, so the field keeps its earlier value.
        if (requestCode == SERIAL_NUMBER_ACTIVITY && resultCode == Activity.RESULT_OK && data != null) {
            // If the extra is missing, serialNumber is null and the field is cleared.
            val serialNumber: SerialNumber? = data.getParcelableExtra("serial_number")

            view?.findViewById<View?>(R.id.newEnvoy)
                ?.findViewById<CustomEditText?>(R.id.etSerialNumber)
                ?.setText(serialNumber?.serialNumber)
            // The refreshes read the field, so they run only after setText has filled it.
            updateClearButtonVisibility()
            updateNextButton()
            (activity as? LanneLixActivity)?.apply {
                // Stores the serial in the shared view model so later steps can read it; nothing
                // is stored when the host is not LanneLixActivity.
                envoyReplacementViewModel?.repo?.newEnvoySerialNumber?.value = serialNumber?.serialNumber
            }
        }
    }

    /**
     * Shows the clear icon only when the serial field has text, and hides it with GONE otherwise.
     * requireView throws if the view no longer exists.
     */
    fun updateClearButtonVisibility() {
        val ivClear = requireView().findViewById<View>(R.id.newEnvoy).findViewById<ImageView>(
            R.id.ivClear
        )
        val showClear =
            TextUtils.isEmpty(
                requireView().findViewById<View>(R.id.newEnvoy).findViewById<CustomEditText>(
                    R.id.etSerialNumber
                ).text.toString()
            ).not()
        ivClear.visibility = if (showClear) View.VISIBLE else View.GONE
    }

}
