/*
 * Drives one step of a device-replacement flow: it tracks whether the phone and the backend can
 * reach the replacement unit identified by `replaceEnvoySn`, lets the user open Wi-Fi, ethernet,
 * cellular or AP-mode setup, and offers a firmware upgrade. `onViewCreated` attaches observers on
 * `SelroBexViewModel` LiveData. Those observers, plus `onResume` and the location-provider
 * receiver, call `fetchEnvoyInfo` or the `on...Changed` handlers, which redraw the status view and
 * call `checkForButtonValidation` to decide what `btnNext` does. The upgrade path runs
 * `onFirmwareVersionChanged`, `checkNewEnvoyUpgradeAndUpdateUI`, `onUpgradeClicked`,
 * `initUpgrade`, then `startUpgrade`; the bound `FirmwareUpgradeService` reports progress back
 * through `onStatusUpdate`. `system`, `replaceEnvoySn` and `parentFragment` are set only in
 * `newInstance`.
 */
package com.dalvaza.installer.view.support.envoyreplacement

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.CellularResponse
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.core.data.system.SelroBexType
import com.dalvaza.installer.databinding.FragmentEnvoyReplacementStepThreeBinding
import com.dalvaza.installer.databinding.UpgradeWarningTextBinding
import com.dalvaza.installer.firmwaredownload.FirmwareVersion
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnvoyUpdateState
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.FirmwareUpdateState
import com.dalvaza.installer.model.data.FirmwareUpdateStatus
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.SelroBexUIUtil
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.envoyupgrade.EnvoyUpgrade
import com.dalvaza.installer.utils.extensions.mainActivity
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.FirmwareUpgradeService
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.FirmwareUpdateStepsDialog
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.support.connecttoenvoy.SelroBexActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.selrobex.SelroBexViewModel
import com.dalvaza.installer.view.systems.selrobex.EnvoyToEthernetFragment
import com.dalvaza.installer.view.systems.selrobex.FirmwareUpdateStatusAdapter
import com.dalvaza.installer.view.systems.provision.EnvoyUpgradeHelper
import com.belritra.datacapture.core.internal.sdk.AppAndroidEnvironment
import java.util.ArrayList
import java.util.LinkedList
import timber.log.Timber
import app.lannelix.ui.EnvoyReplacementStepThreeViewModelObserver
import app.lannelix.ui.EnvoyReplacementStepThreeClickListener

/**
 * Third step of the Envoy replacement: checks the connectivity of the replaced Envoy and
 * updates its firmware when needed.
 */
class EnvoyReplacementStepThreeFragment : EnvoyBaseFragment(),
    EnvoyUpgrade.UpgradeStatusListener  {
    /**
     * Serial number of the replacement unit. Each connection check compares the connected unit
     * against it through `isReplacedEnvoyConnected`, and `fetchEnvoyInfo` queues it with the view
     * model. When it is null, nothing is queued.
     */
    private var replaceEnvoySn: String? = null
    private lateinit var binding: FragmentEnvoyReplacementStepThreeBinding
    private var system: EnSystem? = null
    /**
     * Set to true by `onStatusUpdate` on a timeout or on a final error; in this class it is only
     * read by the log line in `displayFirmwareProgressUI`.
     */
    private var firmwareUpgradeComplete = false

    /**
     * Non-null only between `onServiceConnected` and the next `unbindUpgradeService` or
     * `onServiceDisconnected`; `unbindUpgradeService` relies on this to decide whether
     * `unbindService` is needed.
     */
    private var firmwareUpgradeService: FirmwareUpgradeService? = null
    /**
     * Recomputed by each `checkForButtonValidation` call: true only when the phone is linked to
     * the replacement unit and that unit reports a Wi-Fi or ethernet address. `onNextClicked`
     * reads it to choose between the replacement dialog and the "use Wi-Fi or ethernet" alert.
     */
    private var isValidationCompleted : Boolean = false
    /**
     * Becomes true once `onNextClicked` passes validation, and nothing in this class sets it back.
     * From then on `btnNext` stays enabled, its label reads `replace_device`, and the next tap
     * goes to `submitRequest`.
     */
    private var isDoneButtonEnabled : Boolean = false

    /**
     * Guard so that only one `FirmwareUpdateStepsDialog` is open at a time; it is cleared only
     * from the dialog's done callback.
     */
    private var isShowingFirmwareUpdateStepsDialog: Boolean = false

    /**
     * Makes the "device may be rebooting" toast appear at most once per upgrade; `startUpgrade`
     * resets it to false.
     */
    private var isFirmwareUpdateToastShown = false

    /**
     * Created in `onViewCreated`, so any call made before that sees null and the `?.` chains skip
     * their work.
     */
    private var viewModel: SelroBexViewModel? = null
    /**
     * Built in `onViewCreated` with the old unit's serial; `getFirmwareVersionToUpgrade` falls
     * back to `EnvoyUpdateState.None` while it is null.
     */
    private var envoyUpgradeHelper: EnvoyUpgradeHelper? = null

    /**
     * True while the service reports a task other than the timeout marker. `onStatusUpdate` uses
     * it to decide whether the end of an upgrade is logged as success or failure, and
     * `isUpgradeInProgress` needs it together with a visible progress indicator.
     */
    private var isFirmwareUpdating = false

    /**
     * Passed unchanged to `submitRequest` when the user confirms the replacement.
     */
    private var isWholeSolrovoUnitReplacementForRow = false
    /**
     * Owning flow object. This fragment reads the old and new serial numbers and the old device
     * from it, and hands it alerts, status updates and the final `submitRequest`.
     */
    private var parentFragment: LanneLixFragment? = null

    /**
     * @suppress
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentEnvoyReplacementStepThreeBinding.inflate(
            inflater, container, false
        )
        // Every other method reads `binding`, so none of them may run before this assignment; a
        // `lateinit` access earlier would throw.
        return binding.root
    }

    @SuppressLint("StringFormatInvalid")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model must exist before the observers below are attached, because each of them
        // dereferences `viewModel`.
        super.onViewCreated(view, savedInstanceState)
        viewModel =
            ViewModelProvider(this)[SelroBexViewModel::class.java]

        Timber.i("EnvoyReplacementStepThreeFragment", "Screen started")
        // Records that this step was opened, using the fixed step name and the "started" status.
        ActivationLogUtils.logSimpleStatusEvent(
            activity =context,
            param1 = "ig_gateway_replacement_step_3",
            param2 = "started"
        )
        // The helper captures `system` at this moment, so `newInstance` must have set it by now.
        // If `context` is null the helper stays null and no update state can be computed.
        context?.let {
            envoyUpgradeHelper = EnvoyUpgradeHelper(
                context = it,
                system = system,
                connectedEnvoySn = parentFragment?.oldSerialNumber
            )
        }
        // Observers are bound to `viewLifecycleOwner`, so they stop when the view is destroyed and
        // are attached again for a new view.
        viewModel?.let {
            it.loading.observe(viewLifecycleOwner) { message ->
                onLoadingChanged(message)
            }
            it.error.observe(viewLifecycleOwner) { error ->
                onErrorChanged(error)
            }

            // The AP-info title is set once here; `onPhoneConnectionChanged` only toggles that
            // layout's visibility later.
            binding.apInfoLayout.tvDeviceTitle.text = getString(R.string.ap_connectivity_info)

            // A null version is ignored inside `onFirmwareVersionChanged`, so the labels keep
            // their previous text until a real version arrives.
            it.currentEnvoyFirmwareVersion.observe(viewLifecycleOwner) { fw_version ->
              onFirmwareVersionChanged(fw_version)
            }

            // Each of the six connection streams gets its own
            // `EnvoyReplacementStepThreeViewModelObserver`, tagged with an index from 0 to 5 and
            // handed this fragment and the view model; the public `on...Changed(model, value)`
            // handlers below take that same pair of arguments.
            it.isPhoneEnvoyConnected.observe(viewLifecycleOwner, EnvoyReplacementStepThreeViewModelObserver(this@EnvoyReplacementStepThreeFragment, it, 0))
            it.isEnvoyEnlightenConnected.observe(viewLifecycleOwner, EnvoyReplacementStepThreeViewModelObserver(this@EnvoyReplacementStepThreeFragment, it, 1))
            it.isPhoneEnlightenConnected.observe(viewLifecycleOwner, EnvoyReplacementStepThreeViewModelObserver(this@EnvoyReplacementStepThreeFragment, it, 2))
            it.wifiConnection.observe(viewLifecycleOwner, EnvoyReplacementStepThreeViewModelObserver(this@EnvoyReplacementStepThreeFragment, it, 3))
            it.ethernetConnection.observe(viewLifecycleOwner, EnvoyReplacementStepThreeViewModelObserver(this@EnvoyReplacementStepThreeFragment, it, 4))
            it.cellularConnection.observe(viewLifecycleOwner, EnvoyReplacementStepThreeViewModelObserver(this@EnvoyReplacementStepThreeFragment, it, 5))
            // Cellular details only decide whether the cellular row's action is active; see
            // `onCellularInfoChanged`.
            it.cellularInfo.observe(viewLifecycleOwner) { cellInfo ->
               onCellularInfoChanged(cellInfo)
            }
            // Pull-to-refresh runs the same fetch as `onResume`, including the location-permission
            // check on newer API levels.
            binding.layoutPullToRefresh.setRefreshListener(object :
                ReloadFrameLayout.OnRefreshListener {
                override fun onRefresh() {
                    fetchEnvoyInfo()
                }
            })

            // The view model instance `it` is passed in so that `onNextClicked` reads the same
            // LiveData values that the validation used.
            binding.btnNext.setOnClickListener { v ->  onNextClicked(it,v) }


            //update system
            system?.let { system ->
                viewModel?.updateSystemData(system)
            }
        }

        // The four click listeners are tagged 0 to 3, and the public `on...Clicked(view)` methods
        // take the clicked `View` in the same shape. `btnUpgrade` receives index 4 later, in
        // `showSoftwareUpdateUI`.
        binding.viewWifi.setOnClickListener(EnvoyReplacementStepThreeClickListener(this@EnvoyReplacementStepThreeFragment, 0))

        binding.viewEthernet.setOnClickListener(EnvoyReplacementStepThreeClickListener(this@EnvoyReplacementStepThreeFragment, 1))

        binding.viewCellular.setOnClickListener(EnvoyReplacementStepThreeClickListener(this@EnvoyReplacementStepThreeFragment, 2))

        binding.apInfoLayout.tvApModeLink.setOnClickListener(EnvoyReplacementStepThreeClickListener(this@EnvoyReplacementStepThreeFragment, 3))

    }

    /**
     * The value pair goes unchanged to the Wi-Fi row. `checkForButtonValidation` then reads
     * `viewWifi.ipAddress` back from that row to decide whether validation is complete.
     */
    fun onWifiConnectionChanged(
        model: SelroBexViewModel,
        value: Pair<String?, Boolean>?
    ) {
        binding.viewWifi.setIpAddress(value)
        checkForButtonValidation()
        Timber.i(
            model.javaClass.simpleName,
            "Envoy is connected to Wi-Fi "
        )
    }

    /**
     * Wi-Fi setup opens only while the phone is linked to a unit; otherwise a toast explains that
     * no unit is connected.
     */
    fun onWifiClicked(view: View) {
        if (viewModel?.isPhoneEnvoyConnected?.value == true) {
            startConnectivityActivity(SelroBexType.WIFI)
        } else {
            Utility.showToast(context,
                getString(R.string.envoy_is_not_connected_to_installer_toolkit), 0)
        }
    }

    /**
     * Ethernet setup is pushed as a fragment on the main activity instead of opening
     * `SelroBexActivity`, but it uses the same phone-link precondition.
     */
    fun onEthernetClicked(view: View) {
        if (viewModel?.isPhoneEnvoyConnected?.value == true) {
            activity?.mainActivity?.addFragment(
                EnvoyToEthernetFragment.newInstance(system), true, true)
        } else {
            Utility.showToast(context,
                getString(R.string.envoy_is_not_connected_to_installer_toolkit), 0)
        }
    }

    /**
     * Besides the phone link, this also needs a cellular address on the row. Without one, the tap
     * does nothing and shows no message.
     */
    fun onCellularClicked(view: View) {
        if (viewModel?.isPhoneEnvoyConnected?.value == true) {
            if (binding.viewCellular.ipAddress != null) {
                startConnectivityActivity(SelroBexType.CELLULAR)
            }
        } else {
            Utility.showToast(context,
                getString(R.string.envoy_is_not_connected_to_installer_toolkit), 0)
        }
    }

    /**
     * Unlike the other rows, AP-mode setup opens without any connection check, because it is the
     * way to establish the link.
     */
    fun onApModeLinkClicked(view: View) {
        startConnectivityActivity(SelroBexType.APMODE)
    }

    /**
     * Decision table. If `isDoneButtonEnabled` is set: online → submit; offline but linked →
     * replacement dialog; otherwise → no-internet toast. If phone and backend link are both true:
     * validated → dialog and switch to done mode; only a cellular address → Wi-Fi/ethernet alert;
     * otherwise nothing. If the backend link is false or null → alert. Backend true but phone not
     * → dialog.
     */
    private fun onNextClicked(model: SelroBexViewModel, v: View) {
        if (isDoneButtonEnabled) {
            if (NetworkUtility.isDeviceOnLine(context)) {
                // This final action happens only on the tap after the done mode was entered, and
                // only while the phone itself has internet access.
                parentFragment?.submitRequest(isWholeSolrovoUnitReplacementForRow)
            } else if (model.isPhoneEnvoyConnected.value == true) {
                DialogUtils.showEnvoyReplacementDialog(context)
            } else {
                Utility.showToast(context, getString(R.string.not_connected_internet))
            }
            return
        }
        if (model.isPhoneEnvoyConnected.value == true && model.isEnvoyEnlightenConnected.value == true) {
            if (isValidationCompleted) {
                DialogUtils.showEnvoyReplacementDialog(context)
                // Entering done mode here and then revalidating relabels the button to
                // `replace_device` and keeps it enabled for the next tap.
                isDoneButtonEnabled = true
                checkForButtonValidation()
            } else if (binding.viewCellular.ipAddress != null) {
                parentFragment?.showAlertDialog(
                    getString(R.string.please_connect_envoy_to_enlighten_using_either_wi_fi_or_ethernet)
                )
            }
        } else if (model.isEnvoyEnlightenConnected.value != true) {
            parentFragment?.showAlertDialog(
                getString(R.string.please_connect_envoy_to_enlighten_using_either_wi_fi_or_ethernet)
            )
        } else {
            DialogUtils.showEnvoyReplacementDialog(context)
        }
    }

    /**
     * Draws the unit-to-backend segment of the status view. A null value clears that segment and
     * returns before the status text and button are recomputed.
     */
    fun onEnlightenConnectionChanged(
        model: SelroBexViewModel,
        isConnected: Boolean?
    ) {
        if (isConnected == null) {
            binding.envoyStatusView.setStateCenterToRight(null)
            return
        }
        // A backend link counts only if the unit the phone is linked to is the replacement unit.
        // For example, `isConnected` true while the old unit is connected yields false.
        val isReplacedEnvoyConnected = isConnected &&
                model.isReplacedEnvoyConnected(context, replaceEnvoySn)
        binding.envoyStatusView.setStateCenterToRight(isReplacedEnvoyConnected)
        updateConnectionStatus()
        checkForButtonValidation()
        Timber.i("Envoy is connected to Enlighten $isReplacedEnvoyConnected")
    }

    /**
     * Fills both version labels from the `current_software_version` format, then chooses the
     * upgrade UI based on which unit the phone is linked to.
     */
    @SuppressLint("StringFormatInvalid")
    private fun onFirmwareVersionChanged(
        fw_version: String?
    ) {
        fw_version?.let { firmwareVersion ->
            val info = getString(
                R.string.current_software_version,
                firmwareVersion
            )
            binding.layoutSoftwareUptodate.tvSoftwareVersion.text =
                info
            binding.tvFirmwareStatus.text =  info

            val canCheckForEnvoyUpdate = canCheckForEnvoyUpdate()
            val connectedOldEnvoy = isConnectedToOldEnvoy()

            Timber.i("current Envoy eSW callback: canCheckForEnvoyUpdate: $canCheckForEnvoyUpdate")
            Timber.i("current Envoy eSW callback: isConnectedToOldEnvoy: $connectedOldEnvoy")

            // Linked to the new unit → check for an available upgrade. Linked to the old unit →
            // hide the upgrade UI. Any other serial leaves the current UI as it is.
            if (canCheckForEnvoyUpdate) {
                checkNewEnvoyUpgradeAndUpdateUI()
            } else  {
                if (connectedOldEnvoy) {
                    hideUpgradeUi(binding = binding)
                }
            }
        }
    }

    /**
     * Draws the phone-to-backend segment. Unlike `onEnlightenConnectionChanged`, a null value
     * returns without clearing that segment.
     */
    fun onPhoneEnlightenConnectionChanged(
        model: SelroBexViewModel,
        isConnected: Boolean?
    ) {
        isConnected ?: return
        val isReplacedEnvoyConnected = isConnected &&
                model.isReplacedEnvoyConnected(context, replaceEnvoySn)
        binding.envoyStatusView.setStateLeftToRight(isReplacedEnvoyConnected)
        updateConnectionStatus()
        checkForButtonValidation()
        Timber.i("Phone is connected to Enlighten $isReplacedEnvoyConnected")
    }

    /**
     * The cellular row's action is active only when the response carries a non-null `cellular`
     * block; a null response disables it.
     */
    private fun onCellularInfoChanged(cellInfo: CellularResponse?) {
        cellInfo?.cellular?.let {
            binding.viewCellular.setAction(true)
        } ?: run {
            binding.viewCellular.setAction(false)
        }

    }

    /**
     * A non-null value both fills the cellular row and activates its action; null clears the row
     * and disables it.
     */
    fun onCellularConnectionChanged(
        model: SelroBexViewModel,
        value: Pair<String?, Boolean>?
    ) {
        binding.viewCellular.setIpAddress(value)
        binding.viewCellular.setAction(value != null)
        checkForButtonValidation()
        Timber.i(
            model.javaClass.simpleName,
            "Envoy is connected to Cellular"
        )
    }

    /**
     * Same pattern as cellular: the ethernet row's action is active exactly when a value is
     * present.
     */
    fun onEthernetConnectionChanged(
        model: SelroBexViewModel,
        value: Pair<String?, Boolean>?
    ) {
        binding.viewEthernet.setIpAddress(value)
        binding.viewEthernet.setAction(value != null)
        checkForButtonValidation()
        Timber.i(
            model.javaClass.simpleName,
            "Envoy is connected to Ethernet"
        )
    }

    /**
     * Refetches when location providers change. On newer API levels `fetchEnvoyInfo` refuses to
     * fetch while GPS is off, so turning GPS on from settings refreshes the screen without a
     * manual pull. Registered in `onResume` and unregistered in `onPause`.
     */
    private val locationProviderStateChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action: String = intent?.action!!
            if (action.matches(LocationManager.PROVIDERS_CHANGED_ACTION.toRegex())) {
                fetchEnvoyInfo()
            }
        }
    }

    /**
     * Central handler for the phone-to-unit link. It derives whether the linked unit is the
     * replacement and, from that, switches between connectivity options and AP instructions and
     * informs the owning flow.
     */
    fun onPhoneConnectionChanged(
        model: SelroBexViewModel,
        isConnected: Boolean?
    ) {
        isConnected ?: return
        val isReplacedEnvoyConnected = isConnected &&
                model.isReplacedEnvoyConnected(context, replaceEnvoySn)
        binding.envoyStatusView.setStateLeftToCenter(isReplacedEnvoyConnected)
        // The connectivity rows and the AP-info layout are mutually exclusive: exactly one of the
        // two is visible.
        binding.connectivityOptions.isVisible = isReplacedEnvoyConnected
        binding.apInfoLayout.root.isVisible = !isReplacedEnvoyConnected
        updateConnectionStatus()
        // The owning flow receives the raw link flag, while the half-step indicator gets the
        // negated derived flag. A phone linked to the old unit therefore reports a connected
        // status but still sits at the half step.
        parentFragment?.updateSelroBexStatus(isConnected)
        parentFragment?.updateIsAtHalfStepView(!isReplacedEnvoyConnected)
        if (!isReplacedEnvoyConnected) {
            // Losing the replacement link hides any upgrade prompt, so an upgrade cannot start
            // against the wrong unit.
            hideUpgradeUi(binding = binding)
        }
        checkForButtonValidation()
        Timber.i("Phone is connected to Envoy $isReplacedEnvoyConnected")
        Timber.i("Phone is connected to Envoy: isDoneButtonEnabled: $isDoneButtonEnabled")
    }

    /**
     * A non-null message, even an empty one, shows the loading dialog, but the refresh spinner
     * runs only for a non-empty message. For example, "" shows the dialog without the spinner, and
     * null hides both.
     */
    private fun onLoadingChanged(message: String?) {
        DialogUtils.showDialog(activity, message != null, message)
        binding.layoutPullToRefresh.setRefreshing(!message.isNullOrEmpty())
    }

    /**
     * Every view-model error goes through `showError`, which decides between a dialog, a toast or
     * nothing.
     */
    private fun onErrorChanged(error: Error?) {
        showError(error)
    }

    /**
     * Recomputes the validation flag and the state of `btnNext`. Example: linked to the
     * replacement, `viewWifi.ipAddress` set, current serial equals `newSerialNumber` → validation
     * true and button enabled. The same case with only a cellular address → validation false,
     * button still enabled. Not linked → both false unless done mode is on.
     */
    private fun checkForButtonValidation() {
        // Returns without touching the button when the view model is not created yet.
        val model = viewModel ?: return
        val isPhoneEnvoyConnected = model.isPhoneEnvoyConnected.value == true
        val isReplacedEnvoyConnected = isPhoneEnvoyConnected && model.isReplacedEnvoyConnected(
            context, replaceEnvoySn)
        isValidationCompleted =  when {
            isReplacedEnvoyConnected -> {
                binding.viewWifi.ipAddress != null || binding.viewEthernet.ipAddress != null
            }
            else -> false
        }
        // Done mode keeps the button enabled even after the link to the new unit drops, so the
        // final submit stays reachable.
        binding.btnNext.isEnabled =
            (isReplacedEnvoyConnected && isConnectedToNewEnvoy()) || isDoneButtonEnabled
        binding.btnImage.visibility = if (isDoneButtonEnabled) View.GONE else View.VISIBLE
        binding.btnText.text = getString(if(isDoneButtonEnabled) R.string.replace_device else R.string.proceed)
    }

    /**
     * Errors are shown only when their `show` field is `DIALOG` or `TOAST`; a null error or any
     * other value is ignored.
     */
    private fun showError(error: Error?) {
        when (error?.show) {
            ErrorShow.DIALOG -> {
                showErrorDialog(error)
            }
            ErrorShow.TOAST -> {
                Utility.showToast(context, error.message)
            }
            else -> {}
        }
    }

    /**
     * The title is the device error text when the type is `ErrorType.ENVOY`, and the server error
     * text for every other type. The message comes from the error itself.
     */
    private fun showErrorDialog(error: Error) {
        val fragment = ErrorDialogFragment()
        fragment.mTitle =
            getString(
                when (error.type) {
                    ErrorType.ENVOY -> R.string.envoy_error
                    else -> R.string.server_error
                }
            )
        fragment.mDescription = error.message
        fragment.mPositiveButton = getString(R.string.ok)
        fragment.mPositiveButtonColor = R.color.dusty_orange

        DialogUtils.launchDialog(
            fragment = fragment,
            fragmentManager = activity?.supportFragmentManager,
            tag = ""
        )
    }


    /**
     * Queues the replacement serial with the view model, then fetches device data. On API levels
     * below O_MR1 the fetch starts directly; on newer levels it runs only once location permission
     * is granted and GPS is on. `retryOnFailure` is forwarded unchanged, and `onStatusUpdate`
     * passes false.
     */
    private fun fetchEnvoyInfo(retryOnFailure: Boolean = true) {
        val replacedEnvoySn = replaceEnvoySn
        if (replacedEnvoySn != null) {
            // A single-element list carrying the replacement serial, the fixed part number and the
            // current system's id; a copy of this list is what the view model receives.
            val envoyList: MutableList<Envoy> = LinkedList()
            envoyList.add(
                Envoy(
                    serialNumber = replacedEnvoySn,
                    partNumber = "800-00555-r01",// default envoy part no
                    systemId = system?.systemId
                )
            )
            viewModel?.addReplaceEnvoys(LinkedList(envoyList))
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            viewModel?.fetchEnvoyData(retryOnFailure = retryOnFailure)
        } else {
            PermissionUtility.checkLocationPermissions(this, object : PermissionUtility.PermissionStatusListener {
                override fun onPermissionStatusUpdated(
                    isPermissionGranted: Boolean,
                    isPermissionSkipped: Boolean
                ) {
                    // Denied permission or GPS off stops the refresh spinner and shows a toast
                    // instead of fetching, so a pull-to-refresh does not spin forever.
                    if (!isPermissionGranted || !Utility.isGPSEnabled(context)) {
                        binding.layoutPullToRefresh.setRefreshing(false)
                        Utility.showToast(
                            context,
                            getString(R.string.location_turned_off_alert)
                        )
                    } else {
                        viewModel?.fetchEnvoyData(retryOnFailure = retryOnFailure)
                    }
                }
            })
        }

    }

    /**
     * @suppress
     */
    override fun onResume() {
        super.onResume()
        // On TIRAMISU and later, dynamically registered receivers must declare an exported flag;
        // older levels use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(
                locationProviderStateChangeReceiver,
                IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
                Context.RECEIVER_EXPORTED
            )
        } else {
            activity?.registerReceiver(
                locationProviderStateChangeReceiver,
                IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
            )
        }

        // Binding before the fetch lets an upgrade that is already running reattach and report its
        // progress through `onStatusUpdate`.
        bindUpgradeService()
        fetchEnvoyInfo()

    }


    /**
     * Runs on any network change. It reports AP-mode status to the owning flow, clears the
     * updating flag when a connection comes back, refetches, and pings the service while its
     * reference is still set. It then drops the binding; the service is bound again in the next
     * `onResume` or in `startUpgrade`.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        context?.let { context ->
            val isApMode: Boolean = EnvoyHelper.isConnectedViaAPMode(context)
            parentFragment?.updateSelroBexStatus(isApMode)
        }
        if (isConnected) isFirmwareUpdating = false
        fetchEnvoyInfo()
        firmwareUpgradeService?.onStatusUpdate(null, null)

        // Connection/Disconnection occurred with any network. Unbind service and
        // reconnect if needed.
        unbindUpgradeService()
    }

    /**
     * @suppress
     */
    override fun onPause() {
        // Reverses `onResume`: unbinds the service, then unregisters the location receiver.
        super.onPause()
        unbindUpgradeService()
        context?.unregisterReceiver(locationProviderStateChangeReceiver)
    }


    override fun onDestroy() {
        // Clears the keep-screen-on flag that `onStatusUpdate` sets while a task is running.
        keepScreenOn(status = false)
        super.onDestroy()
    }

    /**
     * Any exception from changing the flag is logged and swallowed so that lifecycle callbacks do
     * not fail because of it.
     */
    private fun keepScreenOn(status: Boolean) {
        try {
            view?.keepScreenOn = status
        } catch (e: Exception) {
            Timber.i("EnvoyReplacementStepThreeFragment", "Failed to change keepScreenOn property")
        }
    }

    /**
     * Opens the connectivity screen for the chosen type. Note that the serial extra comes from
     * `parentFragment.newSerialNumber`, not from `replaceEnvoySn`.
     */
    private fun startConnectivityActivity(type: SelroBexType) {
        val intent = Intent(context, SelroBexActivity::class.java)
        intent.putExtra("SYSTEM", system)
        intent.putExtra("CONNECTIVITY_TYPE", type)
        intent.putExtra("REPLACE_ENVOY_SN", parentFragment?.newSerialNumber)
        startActivity(intent)
    }



    companion object {
        /**
         * Sets the fragment's fields directly instead of putting them in arguments. These values
         * therefore exist only on the instance created here, and `onViewCreated` relies on
         * `system` and `parentFragment` already being set.
         */
        fun newInstance(
            system: EnSystem?,
            replaceEnvoySn: String?,
            parentFragment: LanneLixFragment? = null,
            isWholeSolrovoUnitReplacementForRow: Boolean = false
        ): EnvoyReplacementStepThreeFragment {
            val fragment = EnvoyReplacementStepThreeFragment()
            fragment.system = system
            fragment.replaceEnvoySn = replaceEnvoySn
            fragment.parentFragment = parentFragment
            fragment.isWholeSolrovoUnitReplacementForRow = isWholeSolrovoUnitReplacementForRow
            return fragment
        }

    }

    /**
     * Progress callback from `FirmwareUpgradeService`. The order is: a lost-connection check that
     * may return early, the keep-screen flag, error handling, then the progress or finish UI. The
     * task string "ENVOY_UPGRADE_STATUS_TIMEOUT" marks the expected silence while the unit
     * reboots. It counts as a successful end, not as progress.
     */
    override fun onStatusUpdate(currentTask: String?, error: Error?) {
        Timber.i("Firmware Update -> Current task : $currentTask, Error: ${error?.message}")

        context?.let {
            // If connectivity is lost while upgrade happening
            if (!EnvoyHelper.isConnectedViaAPMode(it) && !EnvoyHelper.isEnvoyConnectedViaBle) {
                showDisconnectedToEnvoyUI()
                binding.envoyStatusView.setStateLeftToCenter(false)
                binding.envoyStatusView.setEnvoyUpgradeStatusInfo(0, "")
                firmwareUpgradeService?.stopSelf()
                Timber.i("Ap mode is lost.. stop the firmware upgrade service..")


                // A stored start time of 0 (or no serial or no preferences) means no upgrade from
                // this app was recorded, so the reboot toast below is skipped.
                val firmwareUpdateStateTime =
                    replaceEnvoySn?.let {replacedSerialNumber->
                        PreferencesManager.getInstance(context)?.
                        getFirmwareUpdateViaITKStartTime(envoySerialNumber = replacedSerialNumber)
                    }?:run {
                        0L
                    }

                val isFirmwareUpdateStepsDialogShown =PreferencesManager.getInstance(
                    activity?.applicationContext)?.getFirmwareUpdateStepsDialogShownStatus()?:
                                    false
                Timber.i("isFirmwareUpdateStepsDialogShown: " +
                        "$isFirmwareUpdateStepsDialogShown")
                // The reboot toast appears only when the steps dialog was already acknowledged, an
                // upgrade start time exists, and the toast has not been shown yet in this upgrade.
                if(isFirmwareUpdateStepsDialogShown && !isFirmwareUpdateToastShown
                        && firmwareUpdateStateTime!=0L){
                    Timber.i("Show toast - connectivity to IQ Gateway lost, " +
                                "IQ Gateway might be rebooting..")
                    Utility.showToast(context,getString(R.string.envoy_upgrade_reboot_msg))
                    isFirmwareUpdateToastShown = true
                }
                return
            }
        }

        // The screen stays on while any task is reported and is released when the task is null.
        keepScreenOn(currentTask != null)

        // Three error cases. Timeout marker → steps dialog if not yet acknowledged, one toast, a
        // refetch without retry, and the upgrade marked complete. An error whose message equals
        // the `restarting_envoy` text → steps dialog only, without switching to disconnected.
        // Anything else → show the error, refetch without retry, mark complete.
        if (error != null) {
            context?.let{context->
                val isFirmwareUpdateStepsDialogShown = PreferencesManager.getInstance(
                    context.applicationContext)?.getFirmwareUpdateStepsDialogShownStatus()?:false
                if(currentTask!=null && currentTask=="ENVOY_UPGRADE_STATUS_TIMEOUT"){
                    if(!isFirmwareUpdateStepsDialogShown){
                        showFirmwareUpdateStepsDialog()
                    }
                    if(!isFirmwareUpdateToastShown){
                        Timber.i("Show toast - connectivity to IQ Gateway lost, " +
                                        "IQ Gateway might be rebooting")
                        Utility.showToast(context,context.getString(R.string.envoy_upgrade_reboot_msg))
                        binding.envoyStatusView.setStateLeftToCenter(false)
                        binding.envoyStatusView.setEnvoyUpgradeStatusInfo(0, "")
                        isFirmwareUpdateToastShown = true
                        fetchEnvoyInfo(retryOnFailure = false)
                    }
                    firmwareUpgradeComplete = true
                } else if(currentTask!=null &&
                    error.message == context.getString(R.string.restarting_envoy) ) {
                    if(!isFirmwareUpdateStepsDialogShown){
                        showFirmwareUpdateStepsDialog(showNonAPModeUI = false,
                            updateDialogShownFlag = true)
                    }
                } else {
                    showError(error)
                    fetchEnvoyInfo(retryOnFailure = false)
                    firmwareUpgradeComplete = true
                }
            }
        }

        // Example: task "Uploading..." → updating flag set, progress shown, stage rows redrawn,
        // warnings chosen from the service status. Task equal to the timeout marker → the success
        // event is logged if an upgrade was running. Task null → the failure event is logged with
        // the error if an upgrade was running. Both end cases clear the flag and hide the
        // progress.
        if (currentTask != null && currentTask!="ENVOY_UPGRADE_STATUS_TIMEOUT") {
            isFirmwareUpdating = true
            displayFirmwareProgressUI()
            updateFirmwareStatusUI(currentTask)
            updateUpgradeInfoText(firmwareUpgradeService?.upgradeStatus)
        } else {
            if (currentTask != null) {
                updateFirmwareStatusUI(currentTask)
            }
            updateUpgradeInfoText(null)

            if (currentTask == "ENVOY_UPGRADE_STATUS_TIMEOUT") {
                if (isFirmwareUpdating) {
                    logUpgradeEvents("success")
                }
            } else {
                if (isFirmwareUpdating) {
                    logUpgradeEvents("failed", error)
                }
            }
            isFirmwareUpdating = false
            displayFirmwareProgressUI()
        }
    }


    @SuppressLint("StringFormatInvalid")
    private fun updateUpgradeButtonText(isInProgress: Boolean) {
        // Picks the version to show on the upgrade button: `NeedUpdate` gives the target version
        // name, `NoFirmwareFiles` gives its text, and any other state falls back to the generic
        // `update_firmware` text.
        val envoyUpdateState: EnvoyUpdateState = getFirmwareVersionToUpgrade()
        val versionName: String? = when (envoyUpdateState) {
            is EnvoyUpdateState.NeedUpdate -> {
                envoyUpdateState.updateFirmwareVersion.versionName
            }
            is EnvoyUpdateState.NoFirmwareFiles -> {
                envoyUpdateState.updateVersionText
            }
            else -> {
                null
            }
        }
        // With a version, the text is "updating to X" while in progress and "update with X"
        // otherwise. For example, a `NeedUpdate` to version X before the tap shows the second
        // form.
        val updateToVersionText = if (versionName != null) {
            getString(
                if (isInProgress) R.string.updating_software_to
                else R.string.update_software_with_version, versionName
            )
        } else getString(R.string.update_firmware)
        Timber.i("envoyUpdateState: $envoyUpdateState, " +
                "updateToVersionText : $updateToVersionText")
        binding.tvUpgradeText.text = updateToVersionText
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateFirmwareStatusUI(statusMessage: String) {
        Timber.i("Firmware update status message : $statusMessage")

        // The list is rebuilt and a new adapter attached on each call, so earlier rows never carry
        // over between updates.
        val firmwareStatusList = ArrayList<FirmwareUpdateStatus>()
        // The timeout state shows a single "takes time" row with the time estimate from
        // SelroBexUIUtil.getUpdateTimeTakenITK.
        if(statusMessage=="ENVOY_UPGRADE_STATUS_TIMEOUT"){
            Timber.i("Envoy will reboot after software update [AP mode]. " +
                        "display process takes time message..")
            firmwareStatusList.add(
                FirmwareUpdateStatus(
                    state = FirmwareUpdateState.PROGRESS_ONLINE,
                    statusText = getString(R.string.update_process_takes_time,
                        SelroBexUIUtil.getUpdateTimeTakenITK(context).toString())
                )
            )
        } else {
            // The stage number comes from the first element of the pair returned by
            // `getSoftwareUpdateStage`. Stage 1 means files are uploading, stages 2 to 4 mean
            // files are done and the update is running; any other stage leaves the list empty.
            val updateStageInfo = SelroBexUIUtil.getSoftwareUpdateStage(requireContext(),statusMessage)
            val totalFilesCount = PreferencesManager.getInstance(
                requireContext())?.getTotalFirmareFilesCountToUpgrade()
            Timber.i("Update Stage : $updateStageInfo statusMessage $statusMessage")

            when(updateStageInfo.first) {
                1 -> {
                    var msg = getString(R.string.uploading_files)
                    // When the service's message is itself an uploading message (for instance one
                    // carrying a file count), it replaces the generic row text.
                    if(statusMessage.contains(getString(R.string.uploading_files))){
                        msg = statusMessage
                    }
                    firmwareStatusList.add(FirmwareUpdateStatus(FirmwareUpdateState.IN_PROGRESS,
                        msg))
                    firmwareStatusList.add(FirmwareUpdateStatus(FirmwareUpdateState.PENDING,
                        getString(R.string.updating_envoy)))
                    firmwareStatusList.add(FirmwareUpdateStatus(FirmwareUpdateState.PENDING,
                        getString(R.string.restart_envoy)))
                }
                2,
                3,
                4 ->{
                    // The completed upload row shows the stored total file count in both
                    // placeholders, because uploading is finished at these stages. The count is
                    // null if preferences are unavailable.
                    firmwareStatusList.add(FirmwareUpdateStatus(FirmwareUpdateState.COMPLETE,
                        getString(R.string.uploading_files_,totalFilesCount,
                            totalFilesCount)))
                    firmwareStatusList.add(FirmwareUpdateStatus(FirmwareUpdateState.IN_PROGRESS,
                        getString(R.string.updating_envoy)))
                    firmwareStatusList.add(FirmwareUpdateStatus(FirmwareUpdateState.PENDING,
                        getString(R.string.restart_envoy)))
                }
            }

        }
        binding.rvFirmwareUpdateStatus.apply {
            visibility = View.VISIBLE
            layoutManager = LinearLayoutManager(context)
            adapter = FirmwareUpdateStatusAdapter(firmwareStatusList)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Detaches this listener before unbinding. `unbindService` is called only when a service
     * reference exists, because unbinding a connection that was never bound throws an
     * `IllegalArgumentException`. Clearing the reference afterwards makes a repeated call a no-op.
     */
    private fun unbindUpgradeService() {
        firmwareUpgradeService?.detach()
        if (null != firmwareUpgradeService) {
            activity?.unbindService(connection)
        }
        firmwareUpgradeService = null
    }

    /**
     * Held as a single instance because the same `ServiceConnection` object must be passed to both
     * `bindService` and `unbindService`.
     */
    private var connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // On Activity restarts, this will be called immediately if binding is
            // established else not
            Timber.i("onServiceConnected")
            // The binder is cast to the service's own binder type, and the fragment attaches
            // itself so that `onStatusUpdate` starts receiving callbacks.
            firmwareUpgradeService =
                (service as FirmwareUpgradeService.FirmwareUpgradeBinder).service
            firmwareUpgradeService?.attach(this@EnvoyReplacementStepThreeFragment)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Timber.i("onServiceDisconnected")
            // On an unexpected disconnect, the service's foreground notification is removed and
            // the reference is dropped, so `unbindUpgradeService` will skip `unbindService`.
            firmwareUpgradeService?.stopForeground(true)
            firmwareUpgradeService = null
        }
    }
    @SuppressLint("StringFormatInvalid")
    private fun initUpgrade() {
        // Decides what an upgrade tap does. No firmware files → an alert asking the user to
        // download them. `NeedUpdate` with the current version below the target → upgrade at once.
        // Equal versions → a yes/no prompt for a forced upgrade. A newer current version →
        // information only. Each shown popup is also logged.
        val envoyUpdateState: EnvoyUpdateState = getFirmwareVersionToUpgrade()
        Timber.i("envoyUpdateState: $envoyUpdateState")
        val alertBuilder = AlertDialog.Builder(activity)
        alertBuilder.setPositiveButton(R.string.ok, null)
        when (envoyUpdateState) {
            is EnvoyUpdateState.NoFirmwareFiles -> {
                alertBuilder.setTitle(getString(R.string.alert))
                alertBuilder.setMessage(getString(R.string.firmware_image_files_not_found_please_download))
                alertBuilder.show()
                ActivationLogUtils.logInfoPopupEvent(
                    context = context,
                    title = getString(R.string.alert),
                    description = getString(R.string.firmware_image_files_not_found_please_download)
                )
            }
            is EnvoyUpdateState.NeedUpdate -> {
                val currentVersion = envoyUpdateState.currentVersion
                val updateFirmwareVersion = envoyUpdateState.updateFirmwareVersion
                // Check if current version is same/more than the version to upgrade
                if (currentVersion >= Version(updateFirmwareVersion.versionName)) {
                    if (updateFirmwareVersion.compareVersion(currentVersion) == 0) {
                        alertBuilder
                            .setTitle(getString(R.string.envoy_firmware_upgrade))
                            .setMessage(getString(R.string.envoy_force_upgrade_confirmation_message))
                            .setNegativeButton(R.string.no, null)
                            .setPositiveButton(R.string.yes) { _, _ ->
                                startUpgrade(
                                    isForceUpgrade = true,
                                    envoyFirmwareVersion = updateFirmwareVersion
                                )
                            }
                        ActivationLogUtils.logInfoPopupEvent(
                            context = context,
                            title = getString(R.string.envoy_firmware_upgrade),
                            description =  getString(R.string.envoy_force_upgrade_confirmation_message)
                        )
                    } else {
                        alertBuilder.setTitle(getString(R.string.envoy_firmware_upgrade))
                            .setMessage(
                                getString(
                                    R.string.envoy_has_latest_firmware,
                                    updateFirmwareVersion.versionName,
                                    currentVersion
                                )
                            )
                        ActivationLogUtils.logInfoPopupEvent(
                            context = context,
                            title = getString(R.string.envoy_firmware_upgrade),
                            description = getString(
                                R.string.envoy_has_latest_firmware,
                                updateFirmwareVersion.versionName,
                                currentVersion
                            )
                        )
                    }
                    // Shown for both the force prompt and the "already newer" message; the
                    // lower-version case starts the upgrade without any dialog.
                    alertBuilder.show()
                } else {
                    startUpgrade(
                        isForceUpgrade = false,
                        envoyFirmwareVersion = updateFirmwareVersion
                    )
                }
            }
            else -> Timber.i("invalid EnvoyUpdateState: $envoyUpdateState")
        }
    }

    private fun getFirmwareVersionToUpgrade(): EnvoyUpdateState {
        // The current version is null when no version has been reported yet; the helper receives
        // it together with the old unit's part number.
        val currentEnvoyVersion  =  viewModel?.currentEnvoyFirmwareVersion?.value?.let {
            Version(it)
        }

        // `None` is the fallback when the helper was never created, so callers always receive a
        // state.
        val envoyUpdateState: EnvoyUpdateState = envoyUpgradeHelper?.getEnvoyUpdateState(
            currentEnvoyVersion, parentFragment?.getOldEnvoy()?.partNumber, false) ?: EnvoyUpdateState.None
        Timber.i("envoyUpdateState: $envoyUpdateState")
        return envoyUpdateState
    }


    private fun showFirmwareUpdateStepsDialog(showNonAPModeUI: Boolean = true,
                                              updateDialogShownFlag: Boolean = true) {
        // Returns when the fragment is detached, because the dialog is shown on
        // `childFragmentManager`.
        if (!isAdded) return

        // The device SKU for the dialog is looked up from the old unit's part number; it stays
        // null when the context, old unit or part number is missing.
        var sku: String? = null
        context?.let { context->
            parentFragment?.getOldEnvoy()?.let {
                sku = it.partNumber?.let { partNumber ->  EnvoyHelper.getEnvoySku(context,
                    partNumber) }
            }
        }

        // The flag is set before showing and cleared only in the done callback, so repeated
        // timeout or restart callbacks cannot stack dialogs.
        if (isShowingFirmwareUpdateStepsDialog) return

        isShowingFirmwareUpdateStepsDialog = true
        FirmwareUpdateStepsDialog(onDoneClicked = {
            isShowingFirmwareUpdateStepsDialog = false
            if(updateDialogShownFlag){
                // Saving the acknowledgment makes later `onStatusUpdate` calls skip the dialog and
                // allows the reboot toast in the lost-connection branch.
                PreferencesManager.getInstance(context?.applicationContext)?.setFirmwareUpdateStepsDialogShownStatus(true)
            }
            if(showNonAPModeUI){
                showDisconnectedToEnvoyUI()
            }
        }, deviceSku = sku).show(childFragmentManager, "")
    }

    /**
     * Guard for the upgrade confirmation popup; both of its buttons clear it.
     */
    private var showingEnvoyUpgradePopup = false

    private fun showFirmwareUpdateDialog() {
        if (showingEnvoyUpgradePopup) return
        showingEnvoyUpgradePopup = true
        // The confirmation text includes the time estimate from `getUpdateTimeTakenEnlighten`.
        // Only the "update" button continues to `initUpgrade`.
        DialogUtils.showBasicYesNoDialog(
            context = context,
            title = getString(R.string.envoy_firmware_upgrade),
            message = getString(
                R.string.update_firmware_alert,
                SelroBexUIUtil.getUpdateTimeTakenEnlighten(context)
            ),
            btnYesText = getString(R.string.update),
            btnNoText = getString(R.string.not_now),
            okCallback = {
                showingEnvoyUpgradePopup = false
                initUpgrade()
            },
            cancelCallback = {
                showingEnvoyUpgradePopup = false
            }
        )
    }

    /**
     * Swaps `btnNext` for `btnUpgrade`, so the user cannot go on until the software is updated,
     * and adds the matching instruction text.
     */
    private fun showSoftwareUpdateUI(binding: FragmentEnvoyReplacementStepThreeBinding) {
         binding.tvFirmwareStatus.isVisible = true
         binding.rvFirmwareUpdateStatus.isVisible = false
         binding.layoutUpgradeInfo.isVisible = false
         binding.btnNext.isVisible = false
         binding.btnUpgrade.isVisible = true
         // The upgrade button's listener is attached here, tagged 4, instead of in
         // `onViewCreated`, because the button is shown only in this state.
         binding.btnUpgrade.setOnClickListener(EnvoyReplacementStepThreeClickListener(this@EnvoyReplacementStepThreeFragment, 4))
         binding.progressIndicator.isVisible = false
         updateUpgradeButtonText(isInProgress = false)
         binding.layoutSoftwareUptodate.root.isVisible = false
         addInfoToLayout(listOf(R.string.please_update_the_software_to_proceed))
    }

    /**
     * An upgrade needs an AP-mode link to the unit. A tap while an upgrade is already running is
     * ignored, so a second upgrade cannot be queued.
     */
    fun onUpgradeClicked(v: View) {
        val context = context ?: return
        Timber.i("btnUpgrade clicked [Ap mode]..")
        if (!EnvoyHelper.isConnectedViaAPMode(context)) {
            Utility.showToast(context, getString(R.string.connect_to_envoy_via_ap_mode_to_proceed))
            return
        }
        if (isUpgradeInProgress()) return
        Timber.i("btnUpgrade clicked [Ap mode] - showFirmwareUpdateDialog..")
        showFirmwareUpdateDialog()
    }

    /**
     * Restores `btnNext` with the plain "next" label and shows the up-to-date panel;
     * `hideUpgradeUi` reuses this and then hides that panel.
     */
    private fun showSoftwareUpToDateUI(binding: FragmentEnvoyReplacementStepThreeBinding) {
         binding.tvFirmwareStatus.isVisible = false
         binding.btnUpgrade.isVisible = false
         binding.rvFirmwareUpdateStatus.isVisible = false
         binding.layoutUpgradeInfo.isVisible = false
         binding.btnNext.isVisible = true
         binding.btnText.text =  getString(R.string.next)
         binding.btnImage.visibility = View.VISIBLE
         binding.layoutSoftwareUptodate.root.isVisible = true
    }
    @SuppressLint("StringFormatInvalid")
    private fun displayFirmwareProgressUI() {
        Timber.i("displayFirmwareProgressUI - isFirmwareUpdating : $isFirmwareUpdating $firmwareUpgradeComplete")
        binding.tvFirmwareStatus.isVisible = false
        // The progress indicator is shown only while an upgrade is running.
        if (isFirmwareUpdating) {
            updateUpgradeButtonText(true)
            binding.progressIndicator.isVisible = true
        } else {
            binding.rvFirmwareUpdateStatus.isVisible = false

            binding.progressIndicator.isVisible = false
        }
    }

    /**
     * `BIND_AUTO_CREATE` creates the service if it is not running. The binding is made on the
     * activity, which is why `unbindUpgradeService` unbinds on the activity as well.
     */
    private fun bindUpgradeService() {
        val intent = Intent(context, FirmwareUpgradeService::class.java)
        activity?.let {
            it.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Builds the analytics event from the current update state's version pair; any exception is
     * swallowed, so logging never interrupts the upgrade flow.
     */
    private fun logUpgradeEvents(status: String, error: Error? = null) {
        try {
            val envoyUpdateState = getFirmwareVersionToUpgrade()
            val (currentVersion: Version?, firmwareVersion: FirmwareVersion?) = envoyUpdateState.currentVersionAndFirmwareVersion
            DalvazaEventManager.getInstance(context)?.logEvent("envoy_upgrade",
                DalvazaEventParam(
                    envoyCurrentVersion = currentVersion?.version,
                    envoyUpdateVersion = firmwareVersion?.versionName,
                    status = status,
                    errorMessage = error?.message
                ))
        } catch (e: Exception) {
            // No-op
        }
    }

    /**
     * Resets the shared site data to "NA" or null and sets `isPhoneEnvoyConnected` to false. This
     * notifies the observers attached in `onViewCreated`, so the screen redraws as disconnected.
     * Setting `.value` requires the main thread.
     */
    private fun showDisconnectedToEnvoyUI() {
        SiteDataManager.getInstance().envoyNetworkSSID = "NA"
        SiteDataManager.getInstance().envoySNOverWIFI = "NA"
        SiteDataManager.getInstance().envoyIPOverWIFI = null
        viewModel?.isPhoneEnvoyConnected?.value = false
    }

    /**
     * Uploading and initiated states show the file-transfer warning, the started state shows the
     * task-completed note, and any other status, including null, hides the info panel.
     */
    private fun updateUpgradeInfoText(upgradeStatus: FirmwareUpgradeService.UpgradeStatus?) {
        try {
            when (upgradeStatus) {
                FirmwareUpgradeService.UpgradeStatus.FIRMWARE_UPLOADING,
                FirmwareUpgradeService.UpgradeStatus.UPGRADE_INITIATED -> {
                    addInfoToLayout(
                        listOf<Int>(
                            R.string.envoy_upgrade_upgrade_in_progress_warning,
                            R.string.envoy_upgrade_file_transfer_warning
                        )
                    )
                }

                FirmwareUpgradeService.UpgradeStatus.UPGRADE_STARTED -> {
                    addInfoToLayout(
                        listOf<Int>(
                            R.string.envoy_upgrade_upgrade_in_progress_warning,
                            R.string.envoy_upgrade_upgrade_task_completed_note
                        )
                    )
                }

                else -> {
                    binding.layoutUpgradeInfo.isVisible = false
                }
            }
        } catch (e: Exception) {
            Timber.i("updateUpgradeInfoText Failed -> $e")
        }
    }

    /**
     * Removes previous warnings first, then inflates one row per string resource, so the panel
     * shows exactly the list passed in. Failures are logged and ignored.
     */
    private fun addInfoToLayout(@StringRes warnings: List<Int>) {
        try {
            with(binding.layoutUpgradeInfo) {

                this.removeAllViews()
                warnings.forEach { warning: Int ->
                    val view =
                        UpgradeWarningTextBinding.inflate(
                            LayoutInflater.from(context),
                            binding.layoutUpgradeInfo,
                            false
                        )
                    view.tvUpgradeText.text = getString(warning)
                    this.addView(view.root)
                }
                this.visibility = View.VISIBLE
            }
        } catch (e: java.lang.Exception) {
            Timber.i(e)
        }
    }

    /**
     * Picks the connection status text and colour. Linked and backend-reachable → neutral colour.
     * Linked only → red. Not linked → red "not connected" text with the Wi-Fi action disabled. The
     * wording depends on whether the integrator gateway is detected.
     */
    private fun updateConnectionStatus() {
        val isDeviceConnected = viewModel?.isPhoneEnvoyConnected?.value == true
        val isReplacedEnvoyConnected =  isDeviceConnected && (viewModel?.isReplacedEnvoyConnected(
            context,
            replaceEnvoySn
        )==true)

        val isEnlightenConnected = viewModel?.isEnvoyEnlightenConnected?.value == true
        val isReplacementEnvoyOnboarded = isEnlightenConnected && (viewModel?.isReplacedEnvoyConnected(
            context,
            replaceEnvoySn
        )==true)
        val isIgGatewayAvailable =
            IntegratorGatewayUtils.isConnectedToIG(context, system, viewModel?.currentEnvoySerialNumber?.value)

        Timber.i(
            "\n                isPhoneEnvoyConnected :$isReplacedEnvoyConnected" +
                    "\n                isEnvoyEnlightenConnected : $isReplacementEnvoyOnboarded" +
                    "\n                isConnectedToIG: $isIgGatewayAvailable   \n            "
        )
        // Enabled by default and turned off again only in the not-linked branch below.
        binding.viewWifi.setAction(true)
        val statusInfo = when {
            isReplacedEnvoyConnected && isReplacementEnvoyOnboarded -> {
                val message = if (isIgGatewayAvailable) {
                    R.string.connection_ig_phone_n_envoy_enlighten
                } else {
                    R.string.connection_envoy_phone_n_envoy_enlighten
                }
                Pair(message, R.color.greyish_brown)
            }

            isReplacedEnvoyConnected -> {
                // Inside this branch `isReplacementEnvoyOnboarded` is always false, because the
                // first branch takes the linked-and-onboarded case. The else part therefore never
                // runs here.
                val message = if (!isReplacementEnvoyOnboarded) {
                    if (isIgGatewayAvailable) {
                        R.string.connection_ig_phone
                    } else {
                        R.string.connection_envoy_phone
                    }
                } else {
                    if (isIgGatewayAvailable) {
                        R.string.connected_to_ig_but_unable_to_get_ig_status
                    } else {
                        R.string.connected_to_envoy_but_unable_to_get_envoy_status
                    }
                }
                Pair(message, R.color.lightish_red)
            }

            else -> {
                binding.viewWifi.setAction(false)
                Pair(
                    R.string.envoy_is_not_connected_to_installer_toolkit,
                    R.color.lightish_red
                )
            }
        }
        binding.tvEnvoyConnectionStatus.apply {
            text = getString(statusInfo.first)
            setTextColor(ContextCompat.getColor(context, statusInfo.second))
        }
    }

    fun isUpgradeInProgress(): Boolean {
        // Both conditions must hold: the `isFirmwareUpdating` flag alone does not block navigation
        // when the spinner is hidden.
        val isVisible = binding.progressIndicator.visibility == View.VISIBLE
        Timber.i("is progress bar visible: $isVisible")
        Timber.i("isFirmwareUpdating: $isFirmwareUpdating")
        return isFirmwareUpdating && isVisible
    }

    /**
     * Used by the owning flow to block going back while an upgrade is visibly running.
     */
    fun canGoBack(): Boolean {
        return !isUpgradeInProgress()
    }

    private fun canCheckForEnvoyUpdate(): Boolean {
        // An upgrade is considered only while the phone is linked and the linked serial equals the
        // new serial.
        return viewModel?.isPhoneEnvoyConnected?.value == true && isConnectedToNewEnvoy()
    }

    /**
     * If the connected Envoy is an ensemble Envoy and has a firmware update available,
     * show the upgrade section of view, otherwise show the up to date view.
     * **/
    private fun checkNewEnvoyUpgradeAndUpdateUI() {
        // The ensemble check is made with the old unit's serial, and only an ensemble system that
        // also has an update gets the upgrade prompt.
        val isEnsembleEnvoy = system?.isConnectedEnvoyEnsembleEnvoy(
            parentFragment?.oldSerialNumber, context) == true
        val needToShowUpdateFirmwareOption = (isEnsembleEnvoy && getFirmwareVersionToUpgrade().hasUpdate())
        Timber.i("isEnsembleEnvoy: $isEnsembleEnvoy")
        Timber.i("hasUpdate: $needToShowUpdateFirmwareOption")

        if (needToShowUpdateFirmwareOption) {
            showSoftwareUpdateUI(binding = binding)
        } else {
            showSoftwareUpToDateUI(binding = binding)
        }
    }

    private fun hideUpgradeUi(binding: FragmentEnvoyReplacementStepThreeBinding) {
        // A null link value does not count as disconnected; only an explicit false does.
        val isDeviceDisconnected = viewModel?.isPhoneEnvoyConnected?.value == false
        val hideNextButton = isDeviceDisconnected || isConnectedToOldEnvoy()
        Timber.i("hideNextButton: $hideNextButton")
        Timber.i("isDoneButtonEnabled: $isDoneButtonEnabled")
        showSoftwareUpToDateUI(binding = binding)
        binding.layoutSoftwareUptodate.root.isVisible = false
        // `btnNext` stays visible in done mode. Otherwise it is hidden when the phone is
        // disconnected or linked to the old unit. Example: not done and linked to the old unit →
        // hidden.
        binding.btnNext.isVisible = !(!isDoneButtonEnabled && hideNextButton)
    }

    private fun isConnectedToOldEnvoy(): Boolean {
        // Compares the live serial with the old serial; if both are null the result is true.
        return viewModel?.currentEnvoySerialNumber?.value == parentFragment?.oldSerialNumber
    }

    private fun isConnectedToNewEnvoy(): Boolean {
        // Same comparison against the new serial; two nulls also count as a match.
        return viewModel?.currentEnvoySerialNumber?.value == parentFragment?.newSerialNumber
    }

    /**
     * Start the Envoy upgrade through [FirmwareUpgradeService].
     *
     * @param isForceUpgrade [Boolean] true when the current version is the same as the
     * version to upgrade and the user confirmed the upgrade.
     * **/
    private fun startUpgrade(isForceUpgrade: Boolean, envoyFirmwareVersion: FirmwareVersion) {
        // Resets the dialog-shown preference and the toast flag, so each new upgrade can show the
        // steps dialog and the reboot toast once.
        logUpgradeEvents("started")
        PreferencesManager.getInstance(AppAndroidEnvironment.getApplicationContext())?.
        setFirmwareUpdateStepsDialogShownStatus(false)
        isFirmwareUpdateToastShown = false

        // Bind to service to receive updates
        if (null == firmwareUpgradeService) bindUpgradeService()

        // The service receives the device info, the force flag and the target firmware version as
        // extras.
        val intent = Intent(context, FirmwareUpgradeService::class.java)
        intent.putExtra(
            "envoy_info", viewModel?.envoyInfo?.value as Parcelable
                        )
        intent.putExtra("is_force_upgrade", isForceUpgrade)
        intent.putExtra("upgrade_version_info", envoyFirmwareVersion)
        activity?.startService(intent)

        val data = Bundle()
        data.putString("envoyID", viewModel?.currentEnvoySerialNumber?.value)

        logEvent("update_envoy_fromItk", data)

        // When the connected unit has ensemble devices, the view model is asked to disable their
        // automatic update; otherwise only a log line is written.
        val isConnectedEnvoyHasEssDevices: Boolean = system?.
            isConnectedEnvoyHasEnsembleDevices(viewModel?.currentEnvoySerialNumber?.value)?:false

        if (isConnectedEnvoyHasEssDevices) {
            viewModel?.disableEssUpdate()
        } else {
            Timber.i("connected Envoy doesn't has encharge/solrovo.. Don't send auto update false command..")
        }
    }


}
