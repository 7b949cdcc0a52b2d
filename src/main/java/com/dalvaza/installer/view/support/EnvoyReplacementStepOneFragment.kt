/*
 * Shows the first envoy replacement step, where the installer picks which envoy of the system is
 * being replaced. On view creation it builds the option list from system and pre-fills the field
 * when there is only one envoy. It then wires the field and the Next button to
 * EnvoyReplacementClickListener. The sheet opened by that listener calls back
 * onBottomOptionsSelected. That method writes the choice to the field and to the activity's view
 * model repository, then recomputes whether Next is enabled.
 */
package com.dalvaza.installer.view.support

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.view.adapter.EnvoyReplacementAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.meter.LanneLixActivity
import timber.log.Timber
import com.dalvaza.installer.view.base.NetworkCallbackState

class EnvoyReplacementStepOneFragment : BaseFragment(), BottomOptionsSheet.BottomOptionsSelected {

    /**
     * Serial number last picked from the sheet; it stays null when the single envoy is pre-filled
     * in onViewCreated.
     */
    var currentEnvoy: String? = null

    var system: EnSystem? = null

    /**
     * Filled in onViewCreated and read by the click listener; an empty list makes a click on the
     * field do nothing.
     */
    val envoys = ArrayList<BottomOptionsSheet.OptionItem>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.envoy_replacement_step_one_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val config = resources.configuration

        // Keep text at normal size even when the system font scale is larger
        if (config.fontScale > 1.0f) {
            config.fontScale = 1.0f
            val metrics = resources.displayMetrics
            val wm = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            wm?.defaultDisplay?.getMetrics(metrics)
            // Scaled density follows the clamped scale, so with density 2.0 and fontScale 1.3 it
            // becomes 2.0 instead of 2.6.
            metrics.scaledDensity = config.fontScale * metrics.density
            activity?.resources?.updateConfiguration(config, metrics)
        }

        Timber.i(EnvoyReplacementStepOneFragment::class.java.simpleName, "Screen started")

        val listAdapter = EnvoyReplacementAdapter(
            resources.getStringArray(R.array.envoy_replacement_helper_desc_1), null
        )
        requireView().findViewById<RecyclerView>(R.id.rvEnvoyReplacementHelper).apply {
            layoutManager = LinearLayoutManager(this@EnvoyReplacementStepOneFragment.context)
            adapter = listAdapter
            adapter?.notifyDataSetChanged()
        }

        requireView().findViewById<EditText>(R.id.etEnvoy).apply {
            // Without a key listener the field cannot be typed into, so its value only comes from
            // pre-filling or from the sheet.
            keyListener = null
        }

        // The list is rebuilt each time the view is created; null envoys become items with a null
        // option.
        envoys.clear()
        system?.envoys?.forEach {
            envoys.add(BottomOptionsSheet.OptionItem(it?.serialNumber))
        }

        // With exactly one envoy it is chosen without opening the sheet, and if its serial is
        // non-empty, updateNextButton below enables Next.
        if (envoys.size == 1) {
            requireView().findViewById<CustomEditText>(R.id.etEnvoy)
                .setText(envoys.first().option)
            (activity as? LanneLixActivity)?.envoyReplacementViewModel?.repo?.oldEnvoySerialNumber?.value =
                envoys.first().option
        }

        requireView().findViewById<CustomEditText>(R.id.etEnvoy)
            .setOnClickListener(EnvoyReplacementClickListener(0, this))

        requireView().findViewById<LinearLayout>(R.id.btnNext)
            .setOnClickListener(EnvoyReplacementClickListener(1, this))

        updateNextButton()
    }

    /**
     * Next is enabled only while the envoy field has text; with no view yet, nothing changes.
     */
    fun updateNextButton() {
        view?.findViewById<LinearLayout>(R.id.btnNext)?.let { button ->
            button.isEnabled = view?.findViewById<AppCompatEditText>(R.id.etEnvoy)
                ?.text?.isNotEmpty() ?: false
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    /**
     * A null option leaves everything unchanged, and the type argument is not used.
     */
    override fun onBottomOptionsSelected(
        index: Int, option: Option?, type: Int
    ) {
        (option as BottomOptionsSheet.OptionItem?)?.let { it1 ->
            if (currentEnvoy != it1.option) {
                currentEnvoy = null
            }
            currentEnvoy = it1.option
            requireView().findViewById<CustomEditText>(R.id.etEnvoy)
                .setText(currentEnvoy)
            (activity as? LanneLixActivity)?.envoyReplacementViewModel?.repo?.oldEnvoySerialNumber?.value =
                currentEnvoy
            updateNextButton()
        }
    }
}
