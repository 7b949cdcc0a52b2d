/*
 * Shows a WebView with the EVSE web page for one site and serial number, after getting a login
 * token from the view model. onViewCreated reads the arguments, sets up the WebView and cookies,
 * attaches the observers and calls startAuthentication. That sets off getJWToken, and a successful
 * loginResponse then leads to loadEVSEPage, which puts the session cookies in place and loads the
 * page. Failures open a retry dialog that runs startAuthentication again. Activity results,
 * permission results and EventBus device events are passed to EvseManager or to JavaScript on the
 * page. The EvseManager and bridge instances obtained from the webview are deleted in
 * onDestroyView.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentSelreRoWebBinding
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.WebUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderViewModel
import com.dalvaza.installer.view.systems.daltenor.evse.js.SelreRoWebJsInterface
import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils
import com.mivinix.evselib.Constant
import com.mivinix.evselib.EvseConstants
import com.mivinix.evselib.EvseHelper
import com.mivinix.evselib.EvseManager
import com.mivinix.evselib.JsNativeBridgeComm
import com.mivinix.evselib.models.Device
import com.espressif.provisioning.DeviceConnectionEvent
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class SelreRoWebFragment : BaseFragment() {

    /**
     * Set in onCreateView; every other method reads binding.webview, so none of them may run
     * before onCreateView.
     */
    private lateinit var binding: FragmentSelreRoWebBinding
    /**
     * siteId and serialNo are read from the arguments in onViewCreated and fall back to 0 when
     * missing. Both feed the EVSE URL used by loadEVSEPage and isEvseOrigin.
     */
    private var siteId: Long = 0
    private var serialNo: Long = 0
    /**
     * Becomes true in onPageFinished and false again in startAuthentication.
     * showExitConfirmationDialog uses it to choose between the page's own back handling and
     * popping the back stack.
     */
    private var isEvseWebPageLoaded: Boolean = false

    private val viewModel: ArrayBuilderViewModel by viewModels()

    /**
     * Called only from the loginResponse observer, and only when managerToken is non-null. Both
     * clients and the JS interface are set before loadUrl so that the first page load already has
     * them.
     */
    private fun loadEVSEPage(response: LoginResponse) {
        binding.webview.webChromeClient = object : WebChromeClient() {
            // A page permission request gets every resource it asked for, but only if its origin
            // matches the EVSE URL; any other origin is denied.
            override fun onPermissionRequest(request: PermissionRequest) {
                if (isEvseOrigin(request.origin)) {
                    request.grant(request.resources)
                } else {
                    Timber.i("#IQSelreRoWeb: denying permission request from ${request.origin}")
                    request.deny()
                }
            }
        }
        binding.webview.webViewClient = object : WebViewClient() {
            // Runs for every page that finishes loading, so the flag stays true after later
            // navigation; it also hides the progress dialog opened by startAuthentication.
            override fun onPageFinished(view: WebView, url: String) {
                Timber.i("#IQSelreRoWeb: >>>>>EVSE page loaded")
                isEvseWebPageLoaded = true
                binding.webview.isVisible = true
                DialogUtils.showDialog(activity, false)
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // WebResourceError.description and errorCode need API 23, so older devices log the
                // error object instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    Timber.i("#IQSelreRoWeb: >>>>Error in EVSE page - " + error.description + " : "
                            + error.errorCode)
                else
                    Timber.i("#IQSelreRoWeb: >>>>Error in EVSE page - $error")
                // The webview is made visible on an error so that the failed page is shown rather
                // than staying hidden.
                binding.webview.isVisible = true
            }
        }

        // The JS interface is added only while both context and activity are attached, and the
        // page's scripts reach it under the name "Android".
        context?.let {
            activity?.let {
                val ecwji = SelreRoWebJsInterface(context!!, activity!!, binding.webview)
                binding.webview.addJavascriptInterface(ecwji, "Android")
            }
        }

        Timber.i("#IQSelreRoWeb: Loading evse web view with site id - $siteId")
        val url = SelreRoUtils.getEvseWebUrl(context, siteId, serialNo)

        // A null session id or manager token becomes an empty cookie value. The URL is loaded from
        // the trailing lambda given to setTokenInCookie, not directly after the call.
        WebUtils.setTokenInCookie(
            url, binding.webview, hashMapOf(
                "_enlighten_4_session" to response.sessionId.orEmpty(),
                "_enlighten_manager_token" to response.managerToken.orEmpty()
            )
        ) {
            binding.webview.loadUrl(url)
            // After loadUrl, the page is told the app is in the foreground, the same message
            // onResume sends.
            val strMessage = JsNativeBridgeComm.urlReadyString("foreground")
            JsNativeBridgeComm.getInstance(binding.webview).makeApiCallback(
                activity,
                "enhoNotifyLifecycleState", strMessage
            )

        }
    }

    private fun isEvseOrigin(origin: Uri?): Boolean {
        if (origin == null) return false
        val evseUri = Uri.parse(SelreRoUtils.getEvseWebUrl(context, siteId, serialNo).orEmpty())
        return evseUri.host != null &&
                origin.scheme.equals(evseUri.scheme, ignoreCase = true) &&
                origin.host.equals(evseUri.host, ignoreCase = true) &&
                origin.port == evseUri.port
    }

    /**
     * Copies four fields from EvseManager's current espDevice into a Device for Gson. When there
     * is no espDevice, the JSON passed to the page is null.
     */
    private fun onDeviceConnectionEvent(event: DeviceConnectionEvent) {
        Timber.i("#IQSelreRoWeb: >>>> onDeviceConnectionEvent")
        val espDevice = EvseManager.getInstance(binding.webview).espDevice
        val device: Device?
        device = espDevice?.let {
            Device().apply {
                deviceCapabilities = espDevice.deviceCapabilities
                deviceName = espDevice.deviceName
                primaryServiceUuid = espDevice.primaryServiceUuid
                versionInfo = espDevice.versionInfo
            }
        }
        val espDeviceJson = device?.let { Gson().toJson(it) }
        // 1: connected, 2: connection failed, 3: disconnected
        when (event.eventType.toInt()) {
            1 ->
                EvseHelper.jsFunction(binding.webview, espDeviceJson, "javascript:didConnectToEvsebox(")
            3 -> EvseHelper.jsFunction(
                binding.webview, espDeviceJson, "EVENT_DEVICE_DISCONNECTED",
                "javascript:didFailedToConnectToEvsebox("
            )
            2 ->
                EvseHelper.jsFunction(
                    binding.webview, espDeviceJson, "JS_DID_FAILED_TO_CONNECT",
                    "javascript:didFailedToConnectToEvsebox("
                )
        }
    }

    /**
     * Handles activity results for the Bluetooth, location-permission and location-settings
     * request codes. It does nothing if the fragment has no activity.
     */
    private fun onPermissionResult(requestCode: Int, resultCode: Int) {
        Timber.i("#IQSelreRoWeb: >>>> onBlePermissionResult: requestCode : $requestCode; resultCode : $resultCode")
        activity?.let {
            val evseManager = EvseManager.getInstance(binding.webview)
            when (requestCode) {
                Constant.PERMISSION_REQUEST_BLUETOOTH -> {
                    when (resultCode) {
                        // A cancelled or first-user result goes straight back to EvseManager, with
                        // no further prompts.
                        Activity.RESULT_CANCELED -> evseManager.bluetoothPermissionResult(
                            resultCode
                        )
                        Activity.RESULT_FIRST_USER -> evseManager.bluetoothPermissionResult(resultCode)
                        else -> {
                            // Any other Bluetooth result first asks for location permission if it
                            // is missing. With permission held, only RESULT_OK goes on to the
                            // device location-settings check, and other codes stop here.
                            if (!evseManager.hasLocationPermissions(activity!!)) {
                                Timber.i("#IQSelreRoWeb: requesting location permissions")
                                evseManager.requestLocationPermission(activity!!)
                            } else {
                                if (resultCode == Activity.RESULT_OK) {
                                    Timber.i("#IQSelreRoWeb: requesting location enable")
                                    evseManager.requestDeviceLocationSettings(activity!!)
                                }
                            }
                        }
                    }
                }
                EvseConstants.PERMISSION_REQUEST_LOCATION_FOR_BLE -> {
                    // After the location-permission screen returns, the code checks the
                    // permissions again: if they are held it asks for location settings, otherwise
                    // it asks for the permission again.
                    if (evseManager.hasPermissions(activity!!)) {
                        evseManager.requestDeviceLocationSettings(activity!!)
                    } else {
                        Timber.i("#IQSelreRoWeb: requesting location permissions")
                        evseManager.requestLocationPermission(activity!!)
                    }
                }
                EvseConstants.REQUEST_CHECK_LOCATION_SETTINGS -> {
                    // If settings return OK and permissions are held, both location and Bluetooth
                    // are reported as granted. If settings are declined, the settings prompt is
                    // shown again.
                    if (resultCode == Activity.RESULT_OK) {
                        if (evseManager.hasPermissions(activity!!)) {
                            evseManager.locationPermissionResult(1)
                            evseManager.bluetoothPermissionResult(Activity.RESULT_OK)
                        } else {
                            evseManager.requestLocationPermission(activity!!)
                        }
                    } else {
                        evseManager.requestDeviceLocationSettings(activity!!)
                    }
                }
            }
        }
    }

    /**
     * Hides the progress dialog and opens an error dialog that only its buttons can close. Retry
     * runs startAuthentication again. Any exception while building or launching the dialog, such
     * as getString on a detached fragment, is only logged.
     */
    private fun showError() {
        try {
            DialogUtils.showDialog(activity, false)
            val errorDialogFragment = ErrorDialogFragment()
            errorDialogFragment.mTitle = getString(R.string.error)
            errorDialogFragment.mDescription = getString(R.string.unknown_error)
            errorDialogFragment.mPositiveButton = getString(R.string.retry)
            errorDialogFragment.mNegativeButton = getString(R.string.cancel)
            errorDialogFragment.isCancelable = false
            errorDialogFragment.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() {
                    startAuthentication()
                    errorDialogFragment.dismiss()
                }
            }
            errorDialogFragment.negativeClickListener = object : ErrorDialogFragment.NegativeClickListener {
                override fun onNegativeButtonClicked() {
                    errorDialogFragment.dismiss()
                }
            }
            errorDialogFragment.type = 2
            DialogUtils.launchDialog(
                errorDialogFragment,
                childFragmentManager,
                SelreRoWebFragment::class.java.simpleName
            )
        } catch (e: Exception) {
            Timber.i("#IQSelreRoWeb: Exception showing error dialog - $e")
        }
    }

    /**
     * Resets the loaded flag, hides the webview and shows progress. When online it calls
     * getJWToken, whose outcome comes back through the three observers set up in onViewCreated;
     * when offline it goes straight to the error dialog.
     */
    internal fun startAuthentication() {
        isEvseWebPageLoaded = false
        binding.webview.isVisible = false
        DialogUtils.showDialog(activity, true)
        if (NetworkUtility.isDeviceOnLine(context)) {
            viewModel.getJWToken()
        } else {
            showError()
        }
    }

    /**
     * Called by the host with activity results. Request codes not listed here are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        Timber.i("#IQSelreRoWeb: >>>> onActivityResult: requestCode : $requestCode; resultCode : $resultCode")
        when (requestCode) {
            Constant.PERMISSION_REQUEST_BLUETOOTH,
            EvseConstants.PERMISSION_REQUEST_LOCATION_FOR_BLE,
            EvseConstants.REQUEST_CHECK_LOCATION_SETTINGS -> onPermissionResult(requestCode, resultCode)
            EvseConstants.PERMISSION_REQUEST_CAMERA -> {
                EvseManager.getInstance(binding.webview).requestCameraPermission(activity)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached to its container here; the fragment manager adds the returned
        // root.
        binding = FragmentSelreRoWebBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Unregisters from EventBus, which onViewCreated registered, then deletes the EvseManager and
     * bridge instances and destroys the webview. No binding call should follow this.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        EvseManager.deleteInstance()
        JsNativeBridgeComm.getInstance(binding.webview).deleteInstance()
        binding.webview.destroy()
    }

    /**
     * Delivered on the main thread because the handler touches the WebView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeviceConnectionEvent?) {
        Timber.i("#IQSelreRoWeb: >>>> onEvent")
        onDeviceConnectionEvent(event!!)
    }

    /**
     * Tells the page the app went to the background. When the fragment is being removed, it also
     * posts an empty "IQ_EV_CHARGER_ADDED" result for whatever listens to it.
     */
    override fun onPause() {
        super.onPause()
        val strMessage = JsNativeBridgeComm.urlReadyString("background")
        JsNativeBridgeComm.getInstance(binding.webview).makeApiCallback(
            activity,
            "enhoNotifyLifecycleState", strMessage
        )

        if (isRemoving) setFragmentResult("IQ_EV_CHARGER_ADDED", bundleOf())
    }

    /**
     * Only grantResults[0] is checked. An empty array, as with a cancelled request, changes
     * nothing.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        Timber.i("#IQSelreRoWeb: >>>> onRequestPermissionsResult")
        val evseManager = EvseManager.getInstance(binding.webview)
        if (grantResults.isNotEmpty()) {
            Timber.i(
                "#IQSelreRoWeb: onRequestPermissionsResult: requestCode : $requestCode,"
                        + " granted : " + grantResults.toList()
            )
            when {
                (requestCode == Constant.PERMISSION_REQUEST_LOCATION || requestCode == EvseConstants.PERMISSION_REQUEST_LOCATION_FOR_BLE) && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                    activity?.let {
                        if (evseManager.hasPermissions(activity!!))
                            evseManager.requestDeviceLocationSettings(activity!!)
                    }
                }
                (requestCode == Constant.PERMISSION_REQUEST_LOCATION || requestCode == EvseConstants.PERMISSION_REQUEST_LOCATION_FOR_BLE) && grantResults[0] == PackageManager.PERMISSION_DENIED -> {
                    // On API 31 and later, the codes sent depend on what is still missing. If
                    // scan, connect and fine location are all ungranted, it sends "2" and "3". If
                    // fine location is missing but connect is granted, it sends only "2", and if
                    // fine location is granted it sends "3". Before API 31 it always sends "2".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        context?.let { context ->
                            val scanBluetoothPermission = ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.BLUETOOTH_SCAN
                            ) != PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(
                                        context,
                                        Manifest.permission.BLUETOOTH_CONNECT
                                    ) != PackageManager.PERMISSION_GRANTED
                            val locationPermission = ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
                            when {
                                scanBluetoothPermission && locationPermission -> {
                                    evseManager.onDenyPermission(
                                        arrayOf(
                                            "2",
                                            "3"
                                        )
                                    )
                                }
                                locationPermission -> {
                                    evseManager.onDenyPermission(
                                        arrayOf(
                                            "2"
                                        )
                                    )
                                }
                                else -> {
                                    evseManager.onDenyPermission(
                                        arrayOf(
                                            "3"
                                        )
                                    )
                                }
                            }
                        }
                    } else {
                        evseManager.onDenyPermission(
                            arrayOf(
                                "2"
                            )
                        )
                    }
                }
                // The camera result is passed on as 1 when granted, or as denial code "1" when
                // refused.
                requestCode == EvseConstants.PERMISSION_REQUEST_CAMERA && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                    evseManager.cameraPermissionResult(1)
                }
                requestCode == EvseConstants.PERMISSION_REQUEST_CAMERA && grantResults[0] == PackageManager.PERMISSION_DENIED -> {
                    evseManager.onDenyPermission(
                        arrayOf(
                            "1"
                        )
                    )
                }
            }
        }
    }

    /**
     * Tells the page the app is in the foreground; it pairs with the background message in
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        val strMessage = JsNativeBridgeComm.urlReadyString("foreground")
        JsNativeBridgeComm.getInstance(binding.webview).makeApiCallback(
            activity,
            "enhoNotifyLifecycleState", strMessage
        )
    }

    /**
     * The arguments are read before startAuthentication because loadEVSEPage builds the URL from
     * them. Old cookies are cleared so that only the tokens set in loadEVSEPage go with the page.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        siteId = arguments?.getLong("SITE_ID") ?: 0
        serialNo = arguments?.getLong("SERIAL_NO") ?: 0

        binding.webview.settings.javaScriptEnabled = true
        binding.webview.settings.domStorageEnabled = true
        binding.webview.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.webview.settings.setAllowContentAccess(true)
        binding.webview.settings.allowFileAccess = true
        binding.webview.settings.loadsImagesAutomatically = true
        binding.webview.settings.mediaPlaybackRequiresUserGesture = false
        binding.webview.settings.pluginState = WebSettings.PluginState.ON

        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webview, true)
        CookieManager.getInstance().removeAllCookies(null)

        // A response without a manager token opens the error dialog instead of loading the page.
        viewModel.loginResponse.observe(viewLifecycleOwner) { response ->
            response.managerToken?.let { loadEVSEPage(response) } ?: showError()
        }
        viewModel.sessionIdError.observe(viewLifecycleOwner) {
            showError()
        }
        viewModel.mErrorMessage.observe(viewLifecycleOwner) {
            showError()
        }

        // Authentication starts only on first creation, not when the view is restored from saved
        // state.
        if (savedInstanceState == null) startAuthentication()
        // Registered last; onDestroyView unregisters it.
        EventBus.getDefault().register(this)
    }

    fun showExitConfirmationDialog() {
        // When the page has loaded, the back press goes to the page's didPressBackButton with "1".
        // Otherwise the child back stack of MainActivity's active tab fragment is popped, and
        // nothing happens if the host is not MainActivity.
        if (isEvseWebPageLoaded)
            EvseHelper.jsFunction(binding.webview, "1", "javascript:didPressBackButton(")
        else
            (activity as? MainActivity)?.activeTab?.fragment?.childFragmentManager?.popBackStack()
    }

    companion object {
        /**
         * If serialNo is null, no SERIAL_NO key is stored, so onViewCreated reads it as 0.
         */
        fun newInstance(systemId: Long, serialNo: Long?): SelreRoWebFragment {
            val args = Bundle()
            val fragment = SelreRoWebFragment()
            args.putLong("SITE_ID", systemId)
            serialNo?.let { args.putLong("SERIAL_NO", it) }
            fragment.arguments = args
            return fragment
        }
    }
}
