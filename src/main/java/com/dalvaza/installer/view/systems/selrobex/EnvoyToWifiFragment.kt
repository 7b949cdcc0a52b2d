/*
 * Lets the user inspect and change the Wi-Fi network reported by EnvoyToWifiViewModel. The
 * fragment inflates its binding in onCreateView, wires its views in onViewCreated and attaches
 * LiveData observers in onActivityCreated, so the binding and views exist before any observer
 * fires. Each onResume starts a new scan, and onWirelessResponse turns the result into one of two
 * screens chosen by setScreen: details of the current network, or a picker with SSID field and
 * password. The state shared by the observers, the bottom sheet and the connect handlers is
 * selectedNetwork and currentScreen. Leaving the fragment publishes the current IP address and
 * signal bars as a fragment result.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentEnvoyToWifiBinding
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.envoy.EnvoyWirelessResponse
import com.dalvaza.installer.model.data.envoy.Site
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventParamConstants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomConnectOtherNetworkSheet
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.WifiSignalView
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.google.android.material.textfield.TextInputLayout
import timber.log.Timber
import app.selrobex.listeners.EnvoyToWifiClickListener

/**
 * Hosts both screens in one layout and receives the bottom sheet's list-selection and connect
 * callbacks itself, with Site as the option type.
 */
@Suppress("NAME_SHADOWING")
class EnvoyToWifiFragment : EnvoyBaseFragment(), BottomConnectOtherNetworkSheet.WifiListOptionSelectedListener<Site>,
    BottomConnectOtherNetworkSheet.WifiConnectClickListener {
    /**
     * Assigned in onActivityCreated; onResume and every click handler rely on that having happened
     * first.
     */
    private lateinit var viewModel: EnvoyToWifiViewModel
    /**
     * Assigned in onCreateView; the observers and onActivityCreated read it.
     */
    private lateinit var binding: FragmentEnvoyToWifiBinding
    /**
     * Chosen either from the bottom sheet or, once while still null, by matching the current
     * network's SSID in a scan result; connect and the success toast use it.
     */
    private var selectedNetwork: Site? = null
    /**
     * Null until the first setScreen call; the wireless observer treats null like WIFI_DETAILS.
     */
    private var currentScreen: Screen? = null

    /**
     * Goes back to the wifi details screen if possible, otherwise sets the connection result and
     * lets the activity handle the back press
     */
    override fun onBackPressed(): Boolean {
        // Returns false after switching back to the details screen, and true after publishing the
        // result, so the caller's handling only continues in the second case.
        val currentNetwork = viewModel
            .wifiResponse
            .value
        when {
            // Example: on the picker while the scan reports a current SSID, back shows the details
            // screen instead of leaving.
            currentScreen == Screen.SELECT_WIFI && currentNetwork?.currentNetwork?.ssid != null -> {
                setScreen(Screen.WIFI_DETAILS)
            }
            else -> {
                // The result is read from the view model at the moment of leaving; a missing
                // network gives a null IP and 0 bars.
                val rightNow = viewModel.getCurrentNetwork()
                setFragmentResult(
                    "ENVOY_WIFI_CONNECTION",
                    bundleOf(
                        "WIFI_CONNECTION_IP" to rightNow?.ipAddress,
                        "WIFI_CONNECTION_BARS" to (rightNow?.bars ?: 0)
                    )
                )
                return true
            }
        }
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("EnvoyToWifiFragment", "Screen started")
        // Scoped to this fragment, so the same view model and its LiveData survive configuration
        // changes.
        viewModel = ViewModelProvider(this).get(EnvoyToWifiViewModel::class.java)
        // Observers use the view lifecycle, so they detach when the view is destroyed and never
        // touch a stale binding.
        viewModel.loading.observe(viewLifecycleOwner, onLoadingMessage())
        viewModel.mErrorMessage.observe(viewLifecycleOwner, onApiErrorMessage())
        viewModel.wifiResponse.observe(viewLifecycleOwner, onWirelessResponse())
        viewModel.isConnectionSuccessful.observe(viewLifecycleOwner, onConnectionSuccessful())
        binding.connectionRibbonView.updateStatus(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEnvoyToWifiBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Rescans on every resume; the "no networks" text stays hidden and refresh stays shown
        // until the response decides otherwise.
        viewModel.getWirelessNetworks()
        requireView().findViewById<AppCompatTextView>(R.id.tvNoNetworksAvailable).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvNetworkRefresh).visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar()
        // The SSID field can't be typed into; it is filled from the network picker
        requireView().findViewById<CustomEditText>(R.id.etSSid).keyListener = null
        requireView().findViewById<CustomEditText>(R.id.etSSid).hint = getString(R.string.select_network)
        setUpClickListeners()
    }

    /**
     * It sets up the views for currently connected network and selected network
     * based on [site] data
     */
    private fun setSelectedSite(site: Site?) {
        // requireView throws IllegalStateException when no view is attached, for example if a
        // callback arrives after the view is destroyed; that case is only logged.
        try {
            // The visibility is the value of the if-expression, whose branches also fill or clear
            // the SSID field as a side effect.
            view?.findViewById<WifiSignalView>(R.id.currentNetworkWifiView)?.visibility =
                if (site != null) {
                    requireView().findViewById<CustomEditText>(R.id.etSSid).setText(site.ssid)
                    requireView().findViewById<WifiSignalView>(R.id.currentNetworkWifiView)?.signalLevel = site.bars
                    View.VISIBLE
                } else {
                    requireView().findViewById<CustomEditText>(R.id.etSSid).setText("")
                    View.GONE
                }
        } catch (exception: IllegalStateException) {
            Timber.e(" setSelectedSite -> Illegal State Exception -> $exception")
        }
    }
    private fun onLoadingMessage(): Observer<String?> {
        // A non-null message shows the loading dialog with that text; null hides it.
        return Observer { message -> DialogUtils.showDialog(activity, message != null, message) }
    }

    private fun onApiErrorMessage(): Observer<String> {
        return Observer { message ->
            if (message != null) {
                DialogUtils.showDialog(activity, false, null)
                // Invalid-credentials errors leave the connection ribbon as it is; any other error
                // marks it as failed.
                if (message != getString(R.string.unable_to_connect_to_wifi_please_make_sure_the_credentials_are_valid))
                    binding.connectionRibbonView.updateStatus(false)
                val errorDialogFragment = ErrorDialogFragment()
                errorDialogFragment.mTitle = getString(R.string.envoy_error)
                errorDialogFragment.mDescription = message
                errorDialogFragment.mPositiveButton = getString(R.string.ok)
                errorDialogFragment.mPositiveButtonColor = R.color.dusty_orange
                // The dialog is launched with an empty tag through the activity's fragment
                // manager.
                DialogUtils.launchDialog(errorDialogFragment, activity?.supportFragmentManager, "")
                Timber.i("EnvoyToWifiFragment", "Api error $message")
            }
        }
    }

    private fun onWirelessResponse(): Observer<EnvoyWirelessResponse?> {
        return Observer { response ->
            if (response != null) {
                binding.shimmerLoading.shimmerRoot.visibility = View.GONE
                // An empty site list brings back the refresh link and the "no networks" text;
                // either way the fetching loader is hidden.
                if (response.sites.isEmpty()) {
                    showHideRefreshNetworkOptions(View.VISIBLE)
                    showHideNetworkFetchingLoader(View.GONE)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvNoNetworksAvailable).visibility = View.GONE
                    showHideNetworkFetchingLoader(View.GONE)
                }
                requireView().findViewById<AppCompatTextView>(R.id.tvNetworkRefresh).visibility = View.VISIBLE
                // A reported SSID means the details screen is available; without one the picker is
                // forced.
                if (response.currentNetwork?.ssid != null) {
                    response.currentNetwork?.let { currentNetwork ->
                        //if null or wifi details show views for wifi details screen
                        if (currentScreen == null || currentScreen == Screen.WIFI_DETAILS) {
                            setScreen(Screen.WIFI_DETAILS)
                        }
                        // Missing values are shown as "NA"; the connected label needs both an IP
                        // and a gateway. Example: IP present but gateway null gives the
                        // not_connected label.
                        val ipAddress: String = currentNetwork.ipAddress ?: "NA"
                        val ipMask: String = currentNetwork.gatewayIp ?: "NA"
                        val actualSSidName = if (ipAddress != "NA" && ipMask != "NA") {
                            "${getString(R.string.wifi_name)} ${currentNetwork.ssid} (${getString(R.string.connected)})"
                        } else "${getString(R.string.wifi_name)} ${currentNetwork.ssid} (${getString(R.string.not_connected)})"
                        requireView().findViewById<AppCompatTextView>(R.id.tv_wifi_name).text = actualSSidName
                        requireView().findViewById<AppCompatTextView>(R.id.tv_ip_address).text = getString(R.string.wifi_ip_address_s, ipAddress)
                        requireView().findViewById<AppCompatTextView>(R.id.tv_gate_way_ip).text = getString(R.string.wifi_gateway_ip_s, ipMask)
                        requireView().findViewById<WifiSignalView>(R.id.connected_network_wifi_view).signalLevel = currentNetwork.bars
                    }
                } else {
                    setScreen(Screen.SELECT_WIFI)
                }
                // Preselection runs only while selectedNetwork is null, so a pick from the bottom
                // sheet survives later scans. With duplicate SSIDs the last match wins; with no
                // match the field is cleared.
                response.currentNetwork?.let { currentNetwork ->
                    if (selectedNetwork == null) {
                        //if site preselected already don't perform anything
                        for (networkSSid in response.sites) {
                            if (currentNetwork.ssid == networkSSid.ssid)
                                selectedNetwork = networkSSid
                        }
                        setSelectedSite(selectedNetwork)
                    }
                }
            }
            // Runs for null responses too, so the ribbon is marked ok after every emission.
            binding.connectionRibbonView.updateStatus(true)
        }
    }

    @SuppressLint("StringFormatInvalid")
    private fun onConnectionSuccessful(): Observer<Boolean?> {
        // Only a true value reacts. The toast needs a selected SSID, and the screen marker is set
        // without changing the views, so the next scan response renders the details screen.
        return Observer { aBoolean ->
            if (aBoolean == true) {
                context?.let { context ->
                    val completeMessage = getString(R.string.wifi_connection_successful, selectedNetwork?.ssid)
                    if (selectedNetwork?.ssid != null) {
                        Utility.showToast(context, completeMessage)
                    }
                    currentScreen = Screen.WIFI_DETAILS
                    Timber.i("EnvoyToWifiFragment", completeMessage)
                }
            }
        }
    }

    /**
     * Stores the network picked in the bottom sheet and shows it in the SSID field
     */
    override fun onWifiListOptionSelected(requestType: Int, option: Site?, position: Int) {
        // A null option clears the SSID field and hides its signal view.
        selectedNetwork = option
        setSelectedSite(selectedNetwork)
    }

    private fun setUpClickListeners() {
        // Each view gets its own listener, built with this fragment and a distinct number from 0
        // to 5; the toolbar uses 6.
        requireView().findViewById<AppCompatTextView>(R.id.tvNetworkRefresh)?.setOnClickListener(EnvoyToWifiClickListener(this, 0))
        requireView().findViewById<CustomEditText>(R.id.etSSid).setOnClickListener(EnvoyToWifiClickListener(this, 1))
        requireView().findViewById<ConstraintLayout>(R.id.ssidContainer).setOnClickListener(EnvoyToWifiClickListener(this, 2))
        requireView().findViewById<Button>(R.id.btnConnect).setOnClickListener(EnvoyToWifiClickListener(this, 3))
        requireView().findViewById<AppCompatTextView>(R.id.btn_forget_network).setOnClickListener(EnvoyToWifiClickListener(this, 4))
        requireView().findViewById<AppCompatButton>(R.id.btn_select_another_network).setOnClickListener(EnvoyToWifiClickListener(this, 5))
    }

    fun onSsidContainerClick(@Suppress("UNUSED_PARAMETER") view: View) {
        val network = viewModel
            .wifiResponse
            .value
        // The sheet opens only when the last scan has at least one site; otherwise the empty case
        // is logged and the user is asked to refresh.
        if (network != null && network.sites.size > 0) {
            activity?.supportFragmentManager?.let {
                // The fragment acts as both listeners; request type 4 also becomes part of the
                // sheet's tag.
                showEnvoyWifiBottomSheet(
                    it,
                    selectedNetwork,
                    viewModel.wifiResponse.value?.sites,
                    4,
                    this, this
                )
            }
        } else {
            ActivationLogUtils.logErrorEvent(context, "no_nearby_wifi_networks")
            Utility.showToast(context, getString(R.string.no_network_available_please_refresh))
        }
    }

    fun onSsidFieldClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Forwards a tap on the read-only field to the container, so both paths run the
        // container's listener.
        requireView().findViewById<ConstraintLayout>(R.id.ssidContainer).performClick()
    }

    fun onConnectButtonClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Without a selected network nothing is sent; only the log line below runs.
        selectedNetwork?.let {
            // Unsupported networks are logged and explained in a dialog instead of being sent to
            // the view model.
            if (it.unsupported) {
                context?.let { context ->
                    ActivationLogUtils.logErrorEvent(context, "unsupported_wifi_network", DalvazaEventParamConstants.getFormattedWifiName(it.ssid))
                    AlertDialog.Builder(context)
                        .setTitle(R.string.unsupported_network)
                        .setMessage(R.string.unsupported_network_message)
                        .setPositiveButton(R.string.ok, null)
                        .create().show()
                    ActivationLogUtils.logInfoPopupEvent(
                        context,
                        getString(R.string.unsupported_network),
                        getString(R.string.unsupported_network_message)
                    )
                }
            } else {
                // The password is read from the field at click time; an empty field sends an empty
                // string.
                viewModel.setWirelessNetworks(
                    it,
                    requireView().findViewById<AppCompatEditText>(R.id.etPassword).text.toString()
                )
            }
        }
        Timber.w("Network Stuff 2: $selectedNetwork")
    }

    override fun onWifiConnectClick(network: Site, password: String) {
        network?.let {
            when {
                // Same unsupported check as the connect button, for networks picked and submitted
                // from the bottom sheet with the sheet's password.
                it.unsupported -> {
                    context?.let { context ->
                        ActivationLogUtils.logErrorEvent(context, "unsupported_wifi_network", DalvazaEventParamConstants.getFormattedWifiName(it.ssid))
                        DialogUtils.showBasicYesNoDialog(
                            context = context,
                            title = context.getString(R.string.unsupported_network),
                            message = context.getString(R.string.unsupported_network_message),
                            btnYesText = context.getString(R.string.ok)
                        )
                    }
                }
                else -> viewModel.setWirelessNetworks(it, password, false)
            }
        }
    }

    fun onForgetNetworkClick(@Suppress("UNUSED_PARAMETER") view: View) {
        if (activity != null) {
            // The network is forgotten only from the yes callback; without an SSID the message
            // falls back to the this_ string.
            DialogUtils.showBasicYesNoDialog(
                context = context,
                title = getString(R.string.forget_network),
                message = getString(
                    R.string.forget_network_confirmation,
                    viewModel.wifiResponse.value?.currentNetwork?.ssid ?: getString(R.string.this_)
                ),
                btnYesText = getString(R.string.yes),
                btnNoText = getString(R.string.cancel),
                okCallback = {
                    viewModel.forgetWirelessNetworks()
                }
            )
        }
    }

    fun onSelectAnotherNetworkClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Starts a new scan and shows the picker; setScreen refills the SSID field and clears the
        // password.
        viewModel.getWirelessNetworks()
        setScreen(Screen.SELECT_WIFI)
    }

    private fun <T : Option> showEnvoyWifiBottomSheet(
        fragmentManager: FragmentManager,
        currentItem: T?,
        items: List<T>?,
        requestType: Int,
        wifiListSelectListener: BottomConnectOtherNetworkSheet.WifiListOptionSelectedListener<T>,
        connectClickListener: BottomConnectOtherNetworkSheet.WifiConnectClickListener,
    ) {
        // The sheet receives the list, the current item and the request type before being shown;
        // its tag includes the request type.
        val fragment = BottomConnectOtherNetworkSheet(items).apply {
            wifiCurrentItem = currentItem
            wifiDialogType = requestType
            this.wifiListSelectListener = wifiListSelectListener
            this.wifiConnectClickListener = connectClickListener
        }
        fragment.show(fragmentManager, "BottomConnectOtherNetworkSheet : Requester : $requestType")
    }

    private fun setUpNetworkRefreshButton() {
        // Shows the fetching loader and hides the refresh options; onWirelessResponse hides the
        // loader again when the result arrives.
        viewModel.getWirelessNetworks(10, true)
        showHideNetworkFetchingLoader(View.VISIBLE)
        showHideRefreshNetworkOptions(View.GONE)
    }

    /**
     * @param visibility visibility of the loader views; the inputs are disabled while it is visible
     */
    fun showHideNetworkFetchingLoader(visibility: Int) {
        // Example: VISIBLE makes enable false, so the SSID container and password input are
        // disabled while fetching.
        val enable = visibility != View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pbNetwork).visibility = visibility
        requireView().findViewById<AppCompatTextView>(R.id.tvLoaderDesc).visibility = visibility
        requireView().findViewById<ConstraintLayout>(R.id.ssidContainer).isEnabled = enable
        requireView().findViewById<TextInputLayout>(R.id.tilPassword).isEnabled = enable
    }

    fun showHideRefreshNetworkOptions(visibility: Int) {
        // Refresh link and "no networks" text always share the same visibility here.
        requireView().findViewById<AppCompatTextView>(R.id.tvNetworkRefresh).visibility = visibility
        requireView().findViewById<AppCompatTextView>(R.id.tvNoNetworksAvailable).visibility = visibility
    }

    fun setScreen(screen: Screen) {
        // Changes only the visible layouts and the stored screen; it does not fetch data.
        currentScreen = screen
        if (screen == Screen.SELECT_WIFI) {
            // The picker always starts with the current selection shown and an empty password.
            setSelectedSite(selectedNetwork)
            requireView().findViewById<AppCompatEditText>(R.id.etPassword).setText("")
            requireView().findViewById<View>(R.id.layoutNetworkDetails).visibility = View.GONE
            requireView().findViewById<View>(R.id.layoutSelectNetwork).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvWPSInfo).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvWPSInfo).visibility = View.GONE
            requireView().findViewById<View>(R.id.layoutNetworkDetails).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.layoutSelectNetwork).visibility = View.GONE
        }
    }

    private fun updateNavigationBar() {
        // Back navigation on the toolbar uses a listener numbered 6.
        requireView().findViewById<EnToolbar>(R.id.tbSelroBex).apply {
            addHeaderTitles(context.getString(R.string.wif_configuration))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener(EnvoyToWifiClickListener(this@EnvoyToWifiFragment, 6))
        }
    }

    fun onNavigationBackClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Defers to the activity's back handling.
        activity?.onBackPressed()
    }

    fun onRefreshNetworksClick(@Suppress("UNUSED_PARAMETER") view: View) {
        setUpNetworkRefreshButton()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    /**
     * The two layouts setScreen switches between.
     */
    enum class Screen {
        SELECT_WIFI,
        WIFI_DETAILS
    }

    companion object {

        /**
         * Creates the fragment with no arguments; all data comes from the view model.
         */
        fun newInstance(): EnvoyToWifiFragment {
            return EnvoyToWifiFragment()
        }
    }

}
