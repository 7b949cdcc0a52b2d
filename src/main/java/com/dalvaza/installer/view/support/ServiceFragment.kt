/*
 * Builds a service screen of cards for requesting a return, replacing a device, replacing an envoy
 * and replacing ensemble devices for one system. newInstance sets the system and its id in plain
 * fields. onViewCreated then caps the font scale, sets up the toolbar, fills each card from those
 * fields, and starts the view model. The return and replace-device cards open
 * ReturnReplaceWebActivity with a type name and the system id, or show a toast when offline. The
 * ensemble card opens its fragment only if the view model reports a phone-envoy connection, which
 * fetchEnvoyData refreshes on creation, on resume, on visibility change and on connectivity
 * change.
 */
package com.dalvaza.installer.view.support

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentServiceBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.WebUrlType
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.braledex.ReplaceEnsembleDeviceFragment
import com.dalvaza.installer.view.support.envoyreplacement.LanneLixFragment
import com.dalvaza.installer.view.support.envoyreplacement.ReturnReplaceWebActivity
import com.dalvaza.installer.view.systems.daltenor.EnsembleViewModel
import timber.log.Timber

class ServiceFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so every helper that reads it must run from onViewCreated or
     * later.
     */
    private lateinit var binding: FragmentServiceBinding
    /**
     * When this is null, the ensemble and envoy cards are hidden and the warning row is gone.
     */
    private var system: EnSystem? = null
    /**
     * Stays 0 unless newInstance set it, and is sent to the web activity as "system_id".
     */
    private var systemId: Long = 0
    private val viewModel: EnsembleViewModel by viewModels()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = FragmentServiceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val config: Configuration = resources.configuration
        adjustFontScale(config)
        Timber.i("ServiceFragment", "Screen started")
        updateNavigationBar()
        initUi()
        observeForData()
    }

    // Caps the font scale at 1.0 so the layout is not enlarged by system font settings
    private fun adjustFontScale(configuration: Configuration) {

        if (configuration.fontScale > 1.0f) {
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics
            val windowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            windowManager?.defaultDisplay?.getMetrics(metrics)
            // With fontScale forced to 1.0, scaledDensity equals density, for example 2.75 and
            // 2.75, so sp sizes render like dp.
            metrics.scaledDensity = configuration.fontScale * metrics.density
            // This applies to the activity's resources, so the cap affects other screens that
            // share them.
            activity?.resources?.updateConfiguration(configuration, metrics)
        }

    }

    private fun updateNavigationBar() {
        binding.tbService.apply {
            addHeaderTitles(context.getString(R.string.service))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }

    private fun initUi() {
        // Each card is filled independently, so this order has no effect on the result.
        updateRequestReturnUi(binding)
        updateReplaceDeviceUi(binding)
        updateReplaceEnvoyUi(binding)
        updateReplaceEnsembleDevice(binding)
    }

    private fun updateReplaceDeviceUi(binding: FragmentServiceBinding) {
        binding.layoutReplaceDevice.apply {
            tvTitle.text = getString(R.string.replace_device)
            tvDescription.text =
                getString(R.string.replace_microinverter_ac_battery_device_description)
            btnDone.text = getString(R.string.install_replacement)
            btnDone.setOnClickListener {
                // Passes the enum constant's name, "REPLACE", as a string, not the enum itself.
                loadWebView(WebUrlType.REPLACE.name)
            }
        }
    }

    private fun updateRequestReturnUi(binding: FragmentServiceBinding) {
        binding.layoutRequestReturn.apply {
            tvTitle.text = getString(R.string.request_return)
            tvDescription.text = getString(R.string.return_device_description)
            btnDone.text = getString(R.string.return_request)
            btnDone.setOnClickListener {
                loadWebView(WebUrlType.RETURN.name)
            }
        }

    }

    private fun loadWebView(type: String) {
        // Connectivity is checked at tap time, not when the card is built.
        if (NetworkUtility.isDeviceOnLine(context)) {
            Intent(activity, ReturnReplaceWebActivity::class.java).also {
                it.putExtra("type", type)
                it.putExtra("system_id", systemId)
                activity?.startActivity(it)
            }
        } else {
            Utility.showToast(context, getString(R.string.this_feature_requires_internet_connectivity))
        }
    }

    private fun observeForData() {
        // Gives the view model the system before the first fetch, and is skipped when no system
        // was supplied.
        system?.let {
            viewModel.updateSystemData(it)
        }
        // The observer only logs, and the click handler reads the current value directly instead.
        viewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner) {

            Timber.i("isPhoneEnvoyConnected: $it")

        }
        viewModel.fetchEnvoyData()

    }

    private fun updateReplaceEnsembleDevice(binding: FragmentServiceBinding) {
        binding.layoutReplaceEnsembleDevice.apply {
            tvTitle.text = getString(R.string.replace_ensemble_devices)
            tvDescription.text =
                getString(R.string.replace_an_ensemble_devices_that_has_reported_to_enlighten)
            // The warning row is shown only when isRoWSystem returns true, and a null system hides
            // it.
            if (system?.isRoWSystem(context) == true) {
                rowSolrovoReplaceWarningLayout.root.visibility = View.VISIBLE
            } else {
                rowSolrovoReplaceWarningLayout.root.visibility = View.GONE
            }
            btnDone.text = getString(R.string.replace_devices).toUpCase()
            btnDone.setOnClickListener {

                // A null value, as before the first fetch completes, is handled like false and
                // goes to the dialog.
                if (viewModel.isPhoneEnvoyConnected.value == true) {
                    (activity as MainActivity).addFragment(
                        ReplaceEnsembleDeviceFragment.newInstance(systemId, system), true, true
                    )
                } else {
                    showSelroBexDialog(
                        getString(R.string.ensemble_device_replace_message_non_ap_mode),
                        false
                    )
                }

            }
            // Visibility is set last, so a hidden card still has its text and click listener.
            root.isVisible = system?.hasEnsembleDevice() == true

        }
    }

    private fun updateReplaceEnvoyUi(binding: FragmentServiceBinding) {
        binding.layoutReplaceEnvoy.apply {
            tvTitle.text = getString(R.string.replace_envoy)
            tvDescription.text =
                getString(R.string.replace_an_envoy_that_has_reported_to_enlighten)
            btnDone.text = getString(R.string.replace_envoy).toUpCase()
            btnDone.setOnClickListener {
                (activity as MainActivity).addFragment(
                    LanneLixFragment.newInstance(system), true, true
                )
            }
            // A null stage counts as 0, so stage 3 shows the card and stage 2 hides it.
            root.isVisible = (system?.stage ?: 0) > 2
        }
    }

    override fun onResume() {
        super.onResume()

        // The fetch happens only when isFragmentOnTop reports that this fragment is the top one.
        if(isFragmentOnTop()) {
            handleVisibilityChange()
        }

    }

    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        Timber.i("ServiceFragment: handleVisibilityChange called")
         // Runs after the base handling, so every visibility change refreshes the envoy connection
         // state.
         viewModel.fetchEnvoyData()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Both connecting and disconnecting trigger a fetch, and the tag is not used.
        viewModel.fetchEnvoyData()

    }

    companion object {

        /**
         * Sets fields on the new instance rather than in arguments, so both values come only from
         * this call.
         */
        fun newInstance(systemId: Long, system: EnSystem?): ServiceFragment =
            ServiceFragment().apply {
                this.systemId = systemId
                this.system = system
            }
    }
}
