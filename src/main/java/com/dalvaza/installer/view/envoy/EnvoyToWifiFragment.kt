/*
 * Runs the Wi-Fi setup screen, which swaps between a details layout for the current connection and
 * a layout for picking a network and entering its password. viewModel is created in
 * onActivityCreated, and onResume then asks it for the network list, so it must exist before any
 * click or resume uses it. The wifiResponse observer decides which layout to show, fills in the
 * connection details, and seeds selectedNetwork from the current connection. Clicks are routed
 * through ActionClickListener, and the site sheet reports back through onBottomOptionsSelected.
 * currentScreen and selectedNetwork are shared by the observers, the back handling and the click
 * actions.
 */
package com.dalvaza.installer.view.envoy

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.envoy.Site
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.custom.WifiSignalView
import com.dalvaza.installer.view.systems.selrobex.EnvoyToWifiViewModel
import timber.log.Timber

class EnvoyToWifiFragment : EnvoyBaseFragment(), BottomOptionsSheet.BottomOptionsSelected<Option> {


    /**
     * Assigned in onActivityCreated; any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: EnvoyToWifiViewModel

    enum class Screen {
        SELECT_WIFI,
        WIFI_DETAILS
    }

    /**
     * currentScreen is stored before any view changes, so the observers and onBackPressed see the
     * new state.
     */
    fun setScreen(screen: Screen) {
        this.currentScreen = screen
        when (screen) {
            Screen.SELECT_WIFI -> {
                // The SSID field and signal icon are redrawn from the kept selection, so a site
                // chosen earlier still shows after coming back to this layout.
                setSelectedSite(selectedNetwork)
                requireView().findViewById<AppCompatEditText>(R.id.etPassword).setText("")
                requireView().findViewById<View>(R.id.layoutNetworkDetails).visibility =
                        View.GONE
                requireView().findViewById<View>(R.id.layoutSelectNetwork).visibility =
                        View.VISIBLE

                requireView().findViewById<AppCompatTextView>(R.id.tvWPSInfo).visibility =
                        View.VISIBLE
            }
            else -> {
                // Every value other than SELECT_WIFI, which is only WIFI_DETAILS, shows the
                // details layout and hides the WPS hint.
                requireView().findViewById<AppCompatTextView>(R.id.tvWPSInfo).visibility =
                        View.GONE

                requireView().findViewById<View>(R.id.layoutNetworkDetails).visibility =
                        View.VISIBLE
                requireView().findViewById<View>(R.id.layoutSelectNetwork).visibility =
                        View.GONE
            }
        }
    }

    override fun onConnectivityChange(connected: Boolean) {

    }

    /**
     * Null until the first setScreen; the response observer treats null like WIFI_DETAILS when it
     * decides whether to show details.
     */
    var currentScreen: Screen? = null
    /**
     * Set by the sheet choice or by matching the current connection, and read by the connect
     * action and the success toast.
     */
    var selectedNetwork: Site? = null

    /**
     * Take action when back is pressed
     * if multiple states configured. return false and state will be reversed
     * after return to state
     *
     *
     * return true if we can go back
     * return false otherwise
     */
    override fun onBackPressed(): Boolean {
        // For example, with a current connection whose ssid is "Home", back from the selection
        // layout returns to its details and keeps the fragment. With no current ssid, back leaves
        // the fragment.
        if (currentScreen == Screen.SELECT_WIFI) {
            val response = viewModel.wifiResponse.value
            val ssid: String? = response?.currentNetwork?.ssid
            return if (ssid != null) {
                setScreen(Screen.WIFI_DETAILS)
                false
            } else {
                true
            }
        } else {
            return true
        }
    }

    override fun onBottomOptionsSelected(position: Int, option: Option?, requestCode: Int) {
        val tempNetwork = option
        // Any option that is not a Site throws ClassCastException here, and a null option clears
        // the selection and the SSID field.
        selectedNetwork = tempNetwork as Site?
        setSelectedSite(selectedNetwork)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_envoy_to_wifi, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The list is fetched again on each resume, so returning to the screen refreshes the
        // connection state.
        viewModel.getWirelessNetworks()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CustomToolbar>(R.id.tbSelroBex).apply {
            addHeaderTitles(this.context.getString(R.string.wif_configuration))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        // With no key listener the SSID field cannot be typed into, so a tap only opens the
        // picker.
        requireView().findViewById<CustomEditText>(R.id.etSSid).keyListener = null
        requireView().findViewById<CustomEditText>(R.id.etSSid)
                .setOnClickListener(ActionClickListener(ActionClickListener.Actions.LAUNCH_SSID_PICKER, this))
        requireView().findViewById<ConstraintLayout>(R.id.ssidContainer)
                .setOnClickListener(ActionClickListener(ActionClickListener.Actions.LAUNCH_SITE_LIST, this))
        requireView().findViewById<CustomEditText>(R.id.etSSid).apply {
            setHint(getString(R.string.select_network))
        }
        requireView().findViewById<Button>(R.id.btnConnect).setOnClickListener(
                ActionClickListener(
                        ActionClickListener.Actions.CONNECT_TO_SELECTED_SSID, this
                )
        )
        // The confirmation names the current ssid, or the fallback string when there is none, and
        // only Yes asks the view model to forget the network.
        requireView().findViewById<AppCompatTextView>(R.id.btnForgetNetwork)
                .setOnClickListener {
                    activity?.let { activity ->
                        AlertDialog.Builder(activity).setTitle(R.string.forget_network).setMessage(
                                getString(
                                        R.string.forget_network_confirmation,
                                        viewModel.wifiResponse.value?.currentNetwork?.ssid
                                                ?: getString(R.string.this_)
                                )
                        )
                                .setPositiveButton(R.string.yes) { _, _ ->
                                    viewModel.forgetWirelessNetworks()
                                }
                                .setNegativeButton(R.string.cancel, null).create().show()
                    }
                }

        requireView().findViewById<AppCompatButton>(R.id.btnSelectAnotherNetwork)
                .setOnClickListener(
                        ActionClickListener(
                                ActionClickListener.Actions.REQUEST_WPS_MODE, this
                        )
                )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(EnvoyToWifiFragment::class.java.simpleName, "Screen started")
        // The model is scoped to this fragment, so it survives a configuration change for as long
        // as the fragment does.
        viewModel = ViewModelProvider(this)[EnvoyToWifiViewModel::class.java]

        viewModel.loading.observe(viewLifecycleOwner, StatusObserver(StatusObserver.LOADER, this))
        viewModel.mErrorMessage.observe(
                viewLifecycleOwner,
                StatusObserver(StatusObserver.ERROR, this)
        )

        viewModel.wifiResponse.observe(viewLifecycleOwner) { response ->
            response?.let {
                if (response.currentNetwork?.ssid != null) {
                    // Details are forced only when no screen was chosen yet or details are already
                    // up, so a refresh does not pull the user off the selection layout.
                    response.currentNetwork?.let { currentNetwork ->
                        if (currentScreen == null ||
                                currentScreen == Screen.WIFI_DETAILS
                        ) {
                            setScreen(Screen.WIFI_DETAILS)
                        }
                        // Missing IP and gateway values show the na string instead of an empty
                        // label.
                        requireView().findViewById<AppCompatTextView>(R.id.tvWifiName).text =
                                getString(
                                        R.string.wifi_connected_to_s,
                                        currentNetwork.ssid
                                )
                        requireView().findViewById<AppCompatTextView>(R.id.tvIpAddress).text =
                                getString(
                                        R.string.wifi_ip_address_s,
                                        currentNetwork.ipAddress ?: getString(R.string.na)
                                )
                        requireView().findViewById<AppCompatTextView>(R.id.tvGateWayIp).text =
                                getString(
                                        R.string.wifi_gateway_ip_s,
                                        currentNetwork.gatewayIp ?: getString(R.string.na)
                                )
                        requireView().findViewById<WifiSignalView>(R.id.connectedNetworkWifiView)
                                .setSignalLevel(currentNetwork.bars)
                    }

                } else {
                    // A response with no current ssid, including a currentNetwork whose ssid is
                    // null, always drops to the selection layout.
                    setScreen(Screen.SELECT_WIFI)
                }
                // The selection is seeded only once, while nothing is selected. The forEach has no
                // break, so with duplicate ssids the last match wins, and with no match
                // selectedNetwork stays null and the field is cleared.
                if (response.currentNetwork != null && selectedNetwork == null) {
                    response.currentNetwork?.let { currentNetwork ->
                        response.sites.forEach { network ->
                            if (currentNetwork.ssid == network.ssid) {
                                selectedNetwork = network
                            }
                        }
                        setSelectedSite(selectedNetwork)
                    }
                }
            }


            // The status ribbon is refreshed after every emission, including a null response.
            updateEnvoyStatusRibbon(requireView().findViewById<TextView>(R.id.tvSelroBexStatus), true)
        }
        viewModel.isConnectionSuccessful.observe(viewLifecycleOwner) {
            if (it == true && context != null) {
                // The toast names selectedNetwork, which is the site passed to setWirelessNetworks
                // unless the selection changed since then.
                val message = getString(R.string.wifi_connection_successful, selectedNetwork?.ssid)
                context?.let { context ->
                    try {
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                // Only the state changes here, with no layout switch, so the next wifiResponse
                // emission moves to details because the observer accepts WIFI_DETAILS.
                currentScreen = Screen.WIFI_DETAILS
                Timber.i(EnvoyToWifiFragment::class.java.simpleName, message)
            }
        }

        updateEnvoyStatusRibbon(requireView().findViewById<TextView>(R.id.tvSelroBexStatus), true)
    }

    /**
     * The when-expression both fills the SSID field and yields the visibility for the signal icon:
     * shown with the site's bars when site is non-null, hidden with an empty field when it is
     * null.
     */
    fun setSelectedSite(site: Site?) {
        requireView().findViewById<WifiSignalView>(R.id.currentNetworkWifiView).visibility =
                if (site != null) {
                    requireView().findViewById<CustomEditText>(R.id.etSSid).setText(
                            site.ssid
                    )
                    requireView().findViewById<WifiSignalView>(R.id.currentNetworkWifiView)
                            .setSignalLevel(site.bars)
                    View.VISIBLE
                } else {
                    requireView().findViewById<CustomEditText>(R.id.etSSid).setText("")
                    View.GONE
                }
    }
}
