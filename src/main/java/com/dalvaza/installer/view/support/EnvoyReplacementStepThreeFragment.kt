/*
 * Drives the third step of an Envoy replacement: it loads Envoy data through SelroBexViewModel,
 * shows the connection status in the layout, and gates a two-stage Next/Done button. onViewCreated
 * binds the view model's LiveData to inline observers and to StatusObserver and
 * ConnectionIpObserver, which call back into updateConnectionStatus and checkForButtonValidation.
 * fetchEnvoyInfo is the shared refresh path, run from onResume, pull-to-refresh, connectivity
 * changes, visibility hints and location provider changes. The button's stage lives in
 * isDoneButtonEnabled and isValidationCompleted, and the final submit goes to LanneLixActivity's
 * envoyReplacementViewModel.
 */
package com.dalvaza.installer.view.support

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Envoy
import com.dalvaza.installer.model.data.SelroBexType
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.CellularResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ConnectionType
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.envoy.EnvoyBaseFragment
import com.dalvaza.installer.view.meter.SelroBexActivity
import com.dalvaza.installer.view.meter.LanneLixActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.viewmodel.SelroBexViewModel

import java.util.LinkedList
import java.util.regex.Pattern

import timber.log.Timber
import com.dalvaza.installer.view.base.NetworkCallbackState

class EnvoyReplacementStepThreeFragment : EnvoyBaseFragment() {
    /**
     * Handed to the view model in onViewCreated when non-null, and sent as the "SYSTEM" extra to
     * SelroBexActivity; its systemId also goes into the replacement Envoy built in fetchEnvoyInfo.
     */
    var system: EnSystem? = null
    var viewModel: SelroBexViewModel? = null
    /**
     * Second button stage: false shows "next" with its image, true shows "done" and makes the next
     * tap submit. Only the validated-tap branch of the btnNext listener sets it, and nothing in
     * this class sets it back to false.
     */
    private var isDoneButtonEnabled = false

    /**
     * Recomputed by checkForButtonValidation; true only when the phone is connected to the Envoy
     * and either the Wi-Fi or the Ethernet view holds an IP address.
     */
    private var isValidationCompleted = false
    /**
     * When set, fetchEnvoyInfo wraps it in a one-item Envoy list and stores it on the repository
     * before each fetch.
     */
    var replaceEnvoySn: String? = null

    /**
     * Registered for LocationManager.PROVIDERS_CHANGED_ACTION in onResume, so turning GPS on or
     * off while the screen is visible starts a new fetch.
     */
    private val locationProviderStateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action!!
            // The action is checked against the providers-changed action with a regex match, and
            // fetchEnvoyInfo runs only when the match succeeds.
            val p = Pattern.compile(LocationManager.PROVIDERS_CHANGED_ACTION)
            val m = p.matcher(action)
            if (m.matches()) fetchEnvoyInfo()
        }
    }

    /**
     * Sets the replacement Envoy on the repository, then asks the view model to fetch Envoy data.
     * On API 27 and above, the fetch also needs location permission and the GPS provider to be
     * enabled.
     */
    fun fetchEnvoyInfo() {
        val listOfReplaceEnvoy: MutableList<Envoy> = LinkedList<Envoy>()

        // When replaceEnvoySn is null the repository's listOfReplaceEnvoys keeps its previous
        // value; otherwise it is replaced by a fresh list with exactly one Envoy.
        replaceEnvoySn?.let {
            listOfReplaceEnvoy.add(
                Envoy(
                    it,
                    0,
                    null,
                    null,
                    "800-00069-r01",
                    null, null, system?.systemId, null, false, null, false
                )
            )

            viewModel?.selroBexRepository?.listOfReplaceEnvoys = listOfReplaceEnvoy
        }

        // Below O_MR1 the fetch runs right away. From O_MR1 on it runs from the permission
        // callback, and only if both checks pass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            viewModel?.fetchEnvoyData()
        } else PermissionUtility.checkLocationPermissions(this, object : PermissionUtility.PermissionStatusListener {
            override fun onPermissionStatusUpdated(granted: Boolean, showRationale: Boolean) {
                val isGpsEnabled =
                    (context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.isProviderEnabled(
                        LocationManager.GPS_PROVIDER
                    ) ?: false
                // Example: permission granted but GPS off gives isGpsEnabled false, so no fetch
                // happens; the pull-to-refresh spinner is stopped and a location-off toast is
                // shown instead.
                if (granted && isGpsEnabled) viewModel?.fetchEnvoyData()
                else {
                    requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).setRefreshing(
                        false
                    )
                    showToastMessage(getString(R.string.location_turned_off_alert))
                }
            }
        })

    }

    /**
     * Refetches on every connectivity change, whether `connected` is true or false.
     */
    override fun onConnectivityChange(connected: Boolean, tag: NetworkCallbackState) {
        fetchEnvoyInfo()
    }

    override fun onCreateView(layoutInflater: LayoutInflater,
                                    viewGroup: ViewGroup?,
                                    bundle: Bundle?): View {

        return layoutInflater.inflate(R.layout.fragment_envoy_replacement_step_three, viewGroup,
            false)
    }

    /**
     * The receiver is registered in every onResume and unregistered in the matching onPause.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        context?.unregisterReceiver(locationProviderStateChangeReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Pairs with the unregister in onPause; each resume also starts a fresh fetch.
        context?.registerReceiver(locationProviderStateChangeReceiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        fetchEnvoyInfo()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Scoped to this fragment, so the view model and its LiveData belong to this screen.
        viewModel = ViewModelProvider(this)[SelroBexViewModel::class.java]

        val name = EnvoyReplacementStepThreeFragment::class.java.simpleName
        Timber.i(name, "Screen started")

        viewModel?.apply {


            // A non-null message shows the shared Utility.progresDialog, creating it only if none
            // is showing, and writes the text into it. Null dismisses the dialog and always clears
            // the shared reference in finally. The refresh spinner follows the message: it spins
            // only for a non-empty string.
            loading.observe(viewLifecycleOwner, Observer { loading: String? ->
                val act = activity
                if (loading != null) {
                    if (Utility.progresDialog?.isShowing != true) {
                        // With no activity attached, no dialog is created, and the null-safe calls
                        // below do nothing.
                        if (act != null) Utility.progresDialog =
                            Dialog(act)
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Utility.progresDialog?.apply {


                        findViewById<AppCompatTextView>(R.id.tvMessage)?.text = loading
                    }
                } else {
                    try {
                        if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                            Utility.progresDialog?.dismiss()
                        }
                    } catch (e: IllegalArgumentException) { // not attached to window manager
                    } finally {
                        Utility.progresDialog = null
                    }
                }
                requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                    .setRefreshing(loading.isNullOrEmpty().not())
            })

            error.observe(viewLifecycleOwner, Observer { error: Error? ->
                error?.let {
                    val type = it.type
                    // Envoy errors are always forced to a dialog; other types keep the show mode
                    // they came with.
                    if (type == ErrorType.ENVOY) it.show = ErrorShow.DIALOG
                    showError(it)
                }
            })
            requireView().findViewById<View>(R.id.apInfoLayout)?.apply {
                findViewById<TextView>(R.id.tvDeviceTitle)?.text =
                    getString(R.string.ap_connectivity_info)
            }
            // Index 0 handles phone-to-Envoy, 1 Envoy-to-Enlighten and 2 phone-to-Enlighten
            // status.
            isPhoneEnvoyConnected.observe(viewLifecycleOwner, StatusObserver(0, this, this@EnvoyReplacementStepThreeFragment))

            isEnvoyEnlightenConnected.observe(viewLifecycleOwner,
                StatusObserver(1, this, this@EnvoyReplacementStepThreeFragment))


            isPhoneEnlightenConnected.observe(viewLifecycleOwner,
                StatusObserver(2, this, this@EnvoyReplacementStepThreeFragment))

            // Indices 0, 1 and 2 bind the Wi-Fi, Ethernet and cellular connection pairs to their
            // matching ConnectionType views.
            wifiConnection.observe(viewLifecycleOwner,
                ConnectionIpObserver(0, this, this@EnvoyReplacementStepThreeFragment))
            ethernetConnection.observe(viewLifecycleOwner,
                ConnectionIpObserver(1, this, this@EnvoyReplacementStepThreeFragment))

            cellularConnection.observe(viewLifecycleOwner,
                ConnectionIpObserver(2, this, this@EnvoyReplacementStepThreeFragment))

            // The cellular view's action is on only when the response has a non-null cellular
            // part.
            cellularInfo?.observe(viewLifecycleOwner, Observer { response: CellularResponse? ->
                requireView().findViewById<ConnectionType>(R.id.viewCellular)?.action =
                  response?.cellular != null
            })

            requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                .setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
                    override fun onRefresh() {
                        fetchEnvoyInfo()
                    }
                })

            // Two-stage button. Before Done, a tap with both the phone-to-Envoy and
            // Envoy-to-Enlighten links up and validation complete switches to Done and asks the
            // user to disconnect from the Envoy. After Done, a tap submits if the device is
            // online, or otherwise shows the disconnect alert or a no-internet toast.
            requireView().findViewById<LinearLayout>(R.id.btnNext)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (isDoneButtonEnabled) {
                        if (NetworkUtility.isDeviceOnLine(context)) {

                            (activity as? LanneLixActivity)?.apply {
                                envoyReplacementViewModel?.submitEnvoyEnvoyReplacementRequest()
                                logEvent("replace_submit_button_clicked", Bundle())
                            }
                        } else {
                            if (isPhoneEnvoyConnected.value == true)
                                (activity as? LanneLixActivity)?.showAlerDialog(getString(R.string.disconnect_from_envoy_for_submitting_the_request))
                            else showToastMessage(getString(R.string.not_connected_internet))
                        }
                    } else {
                        if (isPhoneEnvoyConnected.value == true && isEnvoyEnlightenConnected.value == true) {

                            if (isValidationCompleted) {
                                (activity as? LanneLixActivity)?.apply {
                                    showAlerDialog(getString(R.string.disconnect_from_envoy_for_submitting_the_request))
                                }
                                isDoneButtonEnabled = true
                                checkForButtonValidation()
                            } else {
                                // With validation not complete, the connect-over-Wi-Fi-or-Ethernet
                                // alert appears only when the cellular view has an IP address;
                                // otherwise the tap does nothing.
                                if (requireView().findViewById<ConnectionType>(R.id.viewCellular).ipAddress != null)
                                    (activity as? LanneLixActivity)?.apply {
                                        showAlerDialog(getString(R.string.please_connect_envoy_to_enlighten_using_either_wi_fi_or_ethernet))
                                    }
                                // Show please connect envoy to enlighten using either Wi-Fi or Ethernet
                            }
                        } else {
                            // Reached when the two links are not both true: a missing
                            // Envoy-to-Enlighten link gives the connect prompt, and otherwise the
                            // phone is not connected to the Envoy, which gives the disconnect
                            // alert.
                            if (isEnvoyEnlightenConnected.value != true) {
                                // Show please connect envoy to enlighten using either Wi-Fi or Ethernet
                                (activity as? LanneLixActivity)?.apply {
                                    showAlerDialog(getString(R.string.please_connect_envoy_to_enlighten_using_either_wi_fi_or_ethernet))
                                }
                            } else {
                                (activity as? LanneLixActivity)?.apply {
                                    // Show disconnect from envoy AlertDialog
                                    showAlerDialog(getString(R.string.disconnect_from_envoy_for_submitting_the_request))
                                }
                            }
                        }
                    }
                }
            })


            // The system is passed to the view model, when set, before this first fetchEnvoyData,
            // which is called directly rather than through fetchEnvoyInfo's location checks.
            system?.let {
                this@EnvoyReplacementStepThreeFragment.viewModel?.setSystem(
                    it)
            }
            fetchEnvoyData()
        }

        (activity as? LanneLixActivity)?.apply {
            showEnvoyStatusRibbon()
        }

        // Wi-Fi setup opens only while the phone is connected to the Envoy; otherwise a short
        // toast explains why.
        requireView().findViewById<ConnectionType>(R.id.viewWifi).setOnClickListener {

            if (viewModel?.isPhoneEnvoyConnected?.value == true)
                startConnectivityActivity(SelroBexType.WIFI)
            else showToastMessage(getString(R.string.envoy_is_not_connected_to_installer_toolkit),
                Toast.LENGTH_SHORT)
        }

        // Cellular setup also needs an IP address on the cellular view; when the phone is
        // connected but there is no IP, the tap does nothing.
        requireView().findViewById<ConnectionType>(R.id.viewCellular).setOnClickListener {
            if (viewModel?.isPhoneEnvoyConnected?.value == true) {
                if (requireView().findViewById<ConnectionType>(R.id.viewCellular).ipAddress != null) {
                    startConnectivityActivity(SelroBexType.CELLULAR)
                }
            } else showToastMessage(getString(R.string.envoy_is_not_connected_to_installer_toolkit),
                Toast.LENGTH_SHORT)
        }

        // The AP mode link opens setup with no connection check.
        requireView().findViewById<TextView>(R.id.tvApModeLink).setOnClickListener {
            startConnectivityActivity(SelroBexType.APMODE)
        }
    }

    /**
     * Called by the observers after each status change and after the Done switch. Example: phone
     * connected and Wi-Fi IP present gives isValidationCompleted true, and the button is enabled
     * but still reads "next" until isDoneButtonEnabled turns true.
     */
    fun checkForButtonValidation() {   // Check if the Button state needs to be on Done State

        // Returns early until onViewCreated has created the view model.
        viewModel ?: return

        val isPhoneEnvoyConnection = viewModel?.isPhoneEnvoyConnected?.value == true

        isValidationCompleted =
            isPhoneEnvoyConnection && ((requireView().findViewById<ConnectionType>(R.id.viewWifi)?.ipAddress != null)
                    ||
                    (requireView().findViewById<ConnectionType>(R.id.viewEthernet)?.ipAddress != null))

        requireView().findViewById<LinearLayout>(R.id.btnNext)?.apply {
            // The button stays enabled once Done is reached, even if the phone then drops its
            // Envoy connection.
            isEnabled = isPhoneEnvoyConnection || isDoneButtonEnabled
            requireView().findViewById<ImageView>(R.id.btnImage).visibility =
                if (isDoneButtonEnabled) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.btnText)?.text =
                getString(if (isDoneButtonEnabled) R.string.done else R.string.next)
        }
    }


    /**
     * TOAST and DIALOG are shown; any other show mode is ignored.
     */
    private fun showError(error: Error) {
        when (error.show) {
            ErrorShow.TOAST -> showToastMessage(error.message)

            ErrorShow.DIALOG -> {
                ErrorDialogFragment().apply {
                    mTitle =
                        this@EnvoyReplacementStepThreeFragment.getString(if (error.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error)
                    mDescription = error.message
                    mPositiveButton = this@EnvoyReplacementStepThreeFragment.getString(R.string.okay)

                    val fragmentManager: FragmentManager? =
                        this@EnvoyReplacementStepThreeFragment.activity?.supportFragmentManager
                    try {
                        // The dialog is shown only when it is not yet added and a fragment manager
                        // exists. It cannot be cancelled, and pending transactions are run so it
                        // is added at once. Any exception here is logged rather than thrown.
                        if (!isAdded) {
                            if (fragmentManager != null) {
                                isCancelable = false
                                show(fragmentManager, "")
                            }
                            fragmentManager?.executePendingTransactions()
                        }
                    } catch (e: Exception) {
                        e.localizedMessage?.let { Timber.e(it) }
                    }
                }
            }

            else -> Unit
        }
    }

    /**
     * Opens SelroBexActivity for the chosen connectivity type. REPLACE_ENVOY_SN is null when the
     * activity is not a LanneLixActivity or the serial value is not a String.
     */
    fun startConnectivityActivity(connectivityType: SelroBexType) {
        startActivity(Intent(context, SelroBexActivity::class.java).apply {
            putExtra("SYSTEM", system)
            putExtra("CONNECTIVITY_TYPE", connectivityType)
            putExtra("REPLACE_ENVOY_SN",
                ((activity as? LanneLixActivity)?.envoyReplacementViewModel?.newEnvoySerialNumber?.value as? String))
        })
    }

    /**
     * Picks the status text and color from the two links. Both true gives greyish brown; phone
     * only gives light red, and the "unable to get envoy status" text when the Enlighten value is
     * still null; no phone link gives the not-connected text and turns the Wi-Fi action off.
     */
    fun updateConnectionStatus() {
        val isEnvoyPhoneConnected = viewModel?.isPhoneEnvoyConnected?.value == true
        val isEnvoyEnlightenConnected = viewModel?.isEnvoyEnlightenConnected?.value

        requireView().findViewById<ConnectionType>(R.id.viewWifi).action = true

        val (stringId, colorId) = when {
            isEnvoyPhoneConnected && isEnvoyEnlightenConnected == true -> R.string.connection_envoy_phone_n_envoy_enlighten to R.color.greyish_brown
            isEnvoyPhoneConnected -> {
                (if (isEnvoyEnlightenConnected == null) R.string.connected_to_envoy_but_unable_to_get_envoy_status
                else R.string.connection_envoy_phone) to R.color.lightish_red
            }
            else -> {
                requireView().findViewById<ConnectionType>(R.id.viewWifi).action = false
                R.string.envoy_is_not_connected_to_installer_toolkit to R.color.lightish_red
            }
        }
        requireView().findViewById<TextView>(R.id.tvEnvoyConnectionStatus).apply {
            text = getString(stringId)
            setTextColor(ContextCompat.getColor(context, colorId))
        }
    }

    /**
     * Each visibility hint change, visible or not, starts a fetch.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        fetchEnvoyInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
