/*
 * Shows the tariff and battery storage settings screen for one system taken from the fragment
 * arguments, and opens the matching editor activity from two buttons. onCreate reads the system
 * and starts the view model's loading observer, data fetch and check; onViewCreated wires the
 * buttons, toolbar and connection ribbon, then sets the battery section's visibility. Both buttons
 * go through loadWebView, which checks privilege and network before launching an editor and
 * setting a flag. onResume reads that flag to refresh the tariff once after returning, and
 * connectivity changes repeat the fetch, the check and the battery visibility update.
 */
package com.dalvaza.installer.view.systems.rates

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

/**
 * Each accessor calls findViewById on requireView() on every use, so it throws before onCreateView
 * has returned a view or after the view is destroyed.
 */
private val androidx.fragment.app.Fragment.btTariffEditor: android.widget.Button get() = requireView().findViewById(R.id.btTariffEditor)
private val androidx.fragment.app.Fragment.rlToolBar: com.dalvaza.installer.view.custom.EnToolbar get() = requireView().findViewById(R.id.rlToolBar)
private val androidx.fragment.app.Fragment.rlBatteryConfig: android.widget.RelativeLayout get() = requireView().findViewById(R.id.rlBatteryConfig)
private val androidx.fragment.app.Fragment.btBatteryStorageMode: android.widget.Button get() = requireView().findViewById(R.id.btBatteryStorageMode)
private val androidx.fragment.app.Fragment.connectionRibbonView: com.dalvaza.installer.view.custom.ConnectionRibbonView get() = requireView().findViewById(R.id.connectionRibbonView)
private val androidx.fragment.app.Fragment.viewStorageModeAlert: android.view.View get() = requireView().findViewById(R.id.viewStorageModeAlert)

class TariffAndStorageFragment : BaseFragment(), View.OnClickListener {
    // Holds the host only when it is a MainActivity; it is null for any other host and after
    // onDetach.
    private var attachedActivity: MainActivity? = null
    private var currentSystem: EnSystem? = null
    private var viewModel: TariffViewModel? = null

    // Set when an editor screen was opened, so the tariff is refreshed on return.
    private var isTariffWebViewEnlightenClicked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments
        // Without the "EN_SYSTEM" key, currentSystem stays null, null is passed to the view model,
        // and loadWebView always takes the no-access branch because isPrivileged cannot be true.
        if (bundle != null && bundle.containsKey("EN_SYSTEM")) {
            currentSystem = bundle.getParcelable("EN_SYSTEM")
        }
        viewModel = ViewModelProvider(this).get(TariffViewModel::class.java)
        // Observed with the fragment as owner rather than viewLifecycleOwner, so the loading
        // dialog keeps following the view model across view recreation.
        viewModel?.isLoading?.observe(this) { onLoadingChanged(it) }
        viewModel?.updateSystemData(currentSystem)
        viewModel?.fetchEnvoyData()
        viewModel?.checkSelroBex(currentSystem?.envoys)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tariff_and_storage_configuration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val system = currentSystem
        if (system != null) {
            // Passes the system again on each view creation; unlike onCreate, a null system is not
            // passed here.
            viewModel?.updateSystemData(system)
        }

        // Tied to viewLifecycleOwner, so ribbon updates stop once the view is gone, since
        // connectionRibbonView needs requireView.
        viewModel?.isPhoneEnvoyConnected()?.observe(viewLifecycleOwner) { onPhoneEnvoyConnectedChanged(it) }

        btTariffEditor.setOnClickListener { onTariffEditorClicked(it) }
        btBatteryStorageMode.setOnClickListener { onBatteryStorageModeClicked(it) }

        rlToolBar.setNavigationIcon(R.drawable.ic_back)
        // Routes the back icon to onClick, which acts only on the id ibtToolBarBack and ignores
        // any other id.
        rlToolBar.setNavigationOnClickListener(this)

        rlToolBar.addHeaderTitles(getString(R.string.tariff_and_storage_configuration))

        updateScreen()
    }

    private fun updateScreen() {
        showBatteryConfigView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedActivity = context as? MainActivity
    }

    override fun onDetach() {
        super.onDetach()
        attachedActivity = null
    }

    override fun onResume() {
        super.onResume()
        // True only after loadWebView launched an editor; it is cleared after one refresh so later
        // resumes do nothing until another launch.
        if (isTariffWebViewEnlightenClicked) {
            viewModel?.refreshTariff(currentSystem)
            isTariffWebViewEnlightenClicked = false
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ibtToolBarBack -> activity?.onBackPressed()
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        viewModel?.fetchEnvoyData()
        viewModel?.checkSelroBex(currentSystem?.envoys)
        // Recomputes the battery section's visibility through requireView, so it needs a created
        // view.
        updateScreen()
    }

    private fun onTariffEditorClicked(view: View) {
        loadWebView("tariff_editor_web_view")
    }

    private fun onBatteryStorageModeClicked(view: View) {
        // Mode strings must match the when branches in loadWebView character for character; an
        // unmatched mode leaves url, title and message null.
        loadWebView("battery_stroage_mode_web_view")
    }

    private fun onLoadingChanged(isLoading: Boolean?) {
        if (isLoading != null) {
            if (isLoading) {
                DialogUtils.showDialog(activity, true, getString(R.string.loading))
            } else {
                DialogUtils.showDialog(activity, false)
            }
        }
    }

    private fun onPhoneEnvoyConnectedChanged(isConnected: Boolean) {
        connectionRibbonView.updateStatus(isConnected)
    }

    private fun showBatteryConfigView() {
        // Example: encharges null or empty gives GONE for all three views; one or more entries
        // gives VISIBLE.
        val v = if (currentSystem?.encharges?.isNotEmpty() == true) View.VISIBLE else View.GONE
        rlBatteryConfig.visibility = v
        btBatteryStorageMode.visibility = v
        viewStorageModeAlert.visibility = v
    }

    private fun loadWebView(mode: String) {
        Timber.i("loadWebView mode $mode")
        var url: Class<*>? = null
        var dialogTitle: String? = null
        var networkMessage: String? = null

        when (mode) {
            "tariff_editor_web_view" -> {
                networkMessage = context?.getString(R.string.updating_tariff_settings_requires_internet_connectivity)
                dialogTitle = context?.getString(R.string.no_access_tariff)
                url = TariffEditorActivity::class.java
            }
            "battery_stroage_mode_web_view" -> {
                networkMessage = context?.getString(R.string.updating_battery_storage_modes_requires_internet_connectivity)
                dialogTitle = context?.getString(R.string.no_access_storage_mode)
                url = StorageModeEditorActivity::class.java
            }
        }

        val system = currentSystem
        // A null system counts as not privileged, because null == true is false.
        if (system?.isPrivileged == true) {
            if (NetworkUtility.isDeviceOnLine(context)) {
                // Set for both editors, so returning from the storage mode editor also refreshes
                // the tariff.
                isTariffWebViewEnlightenClicked = true
                // The loading dialog is shown and then hidden in the same call, right after
                // startActivity.
                DialogUtils.showDialog(activity, true, getString(R.string.loading))

                activity?.let {
                    val intent = Intent(activity, url)
                    // The editor receives the system under "SYSTEM", a different key from the
                    // "EN_SYSTEM" argument read in onCreate.
                    intent.putExtra("SYSTEM", currentSystem)
                    startActivity(intent)
                    DialogUtils.showDialog(activity, false)
                }
            } else {
                isTariffWebViewEnlightenClicked = false
                DialogUtils.showBasicDialog(
                    context,
                    null,
                    networkMessage,
                    context?.getString(R.string.ok),
                    null,
                    null
                )
            }
        } else {
            // Not privileged: the no-access text is shown whatever the network state, in the same
            // argument position as the network message above.
            DialogUtils.showBasicDialog(
                context,
                null,
                dialogTitle,
                context?.getString(R.string.ok),
                null,
                null
            )
            isTariffWebViewEnlightenClicked = false
        }
    }

    companion object
}
