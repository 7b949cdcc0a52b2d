package com.dalvaza.installer.view.systems.daltenor.scan

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.BelritraUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.mainActivity
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity
import com.dalvaza.installer.view.systems.siteconfiguration.der.DerConfigurationFragment
import com.belritra.datacapture.core.source.CameraPosition
import com.belritra.datacapture.core.source.TorchState

import kotlinx.coroutines.launch

import timber.log.Timber

class AddDeviceSerialNumbersFragment : Hilt_AddDeviceSerialNumbersFragment(), BottomOptionsSheet.BottomOptionsSelected<EnvoySn>, BelritraViewModel.Listener {

    private var isScanning: Boolean = false
    private var overrideGeoCheck = false
    private var skipScanning = false
    private lateinit var myContext: Context
    private var system:EnSystem?=null

    private lateinit var viewModel: AddDevicesViewModel
    private lateinit var belritraViewModel: BelritraViewModel


    enum class ACTION{
        RETURN, PROCEED_TO_ARRAY
    }

    private var type: DeviceType = DeviceType.ENVOY
    private var action: ACTION = ACTION.RETURN
    /**
     * Defaults to true, which makes the offline PCS path leave the screen.
     */
    var closeOnCompletion: Boolean = true


    /**
     * Matches by substring against localized strings, so results depend on the server message
     * containing the current locale's text.
     */
    private fun hasIQ8DErrors(message: String): Boolean  {
        Timber.i("Error message is $message")

        if (message.contains(getString(R.string.iq8d_microinverter_add_error)) ||
            message.contains(getString(R.string.iq8d_envoy_create_envoy_incompatible_message)) ||
            message.contains(getString(R.string.iq8d_envoy_system_contains_non_iq8d_envoys_incompatible_msg)) ||
            message.contains(getString(R.string.IQ8D_single_or_multienvoy_compatible_error)) ||
            message.contains(getString(R.string.iq8d_microinverters_iq8d_envoy_incompatible_message)) ||
            message.contains(getString(R.string.iq8d_incompatible_with_v1_phase_configuration))
        ) {
            return true
        }

        return false
    }

    private fun hasIQ8Errors(errorCode: Int):Boolean{
        Timber.i("IQ8 Error error code is $errorCode")

        // Only error codes 38 and 39 count as IQ8 errors.
        return errorCode == Constants.IQ8ErrorCode.ERROR_CODE_38.errorCode || errorCode == Constants.IQ8ErrorCode.ERROR_CODE_39.errorCode
    }

    private fun initScanner() {

        // Only microinverters get the scanner; every other device type hides the scan view and
        // leaves no listeners wired.
        when (type) {
            DeviceType.MICRO_INVERTERS -> {
                // When scanning is skipped and the device is online, the array builder opens with
                // request code 101. The scanner setup below still runs afterwards, so the scan
                // view is configured either way.
                if(skipScanning){
                    if(NetworkUtility.isDeviceOnLine(context)){
                        activity?.let {
                            system?.let {el->
                                val intent = Intent(it, ArrayBuilderActivity::class.java)
                                intent.putExtra("MICROINVERTERS", true)
                                intent.putExtra("SYSTEM",el)
                                startActivityForResult(intent, 101)
                            }
                        }
                    }else{
                        // Offline, Retry calls initScanner again, which re-checks connectivity and
                        // rebuilds all the scanner wiring. Cancel leaves the fragment as it is.
                        activity?.let {
                            DialogUtils.showErrorDialog(title = getString(R.string.error),
                                msg = getString(R.string.no_internet_connection_retry),
                                primaryButtons = getString(R.string.retry),
                                secondaryButtons = getString(R.string.cancel),
                                onPrimaryButtonClicked = {
                                    initScanner()
                                },
                                orientation = 1,
                                fragmentManager = it.supportFragmentManager)
                        }
                    }
                }
                requireView().findViewById<View>(R.id.scanView).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.microInverterActionLayout).visibility = View.GONE
                requireView().findViewById<EnToolbar>(R.id.tbHome).findViewById<TextView>(R.id.tvOne).visibility = View.VISIBLE
                requireView().findViewById<EnToolbar>(R.id.tbHome).findViewById<TextView>(R.id.tvOne).text = getString(R.string.done)
                // Runs after the Done label is set, so any state it applies to that view is not
                // overwritten by the text change.
                checkDoneButtonStatus()
                requireView().findViewById<EnToolbar>(R.id.tbHome).findViewById<TextView>(R.id.tvOne)
                    .setOnClickListener { onAddDeviceClicked(it) }
                // Turning auto-scan on resumes scanning and advances to the next item. Turning it
                // off does nothing here.
                requireView().findViewById<Switch>(R.id.switchAutoScan).setOnCheckedChangeListener { buttonView, isChecked ->
                    if(isChecked){
                        isScanning = true
                        setNextScanItemView()
                    }
                }
                requireView().findViewById<TextView>(R.id.tvCancelScan).setOnClickListener { onCloseScannerClicked(it) }
                requireView().findViewById<AppCompatImageButton>(R.id.imgBtnSwitchCamera).setOnClickListener { onSwitchCameraClicked(it) }
                requireView().findViewById<AppCompatImageButton>(R.id.imgBtnTorch).setOnClickListener { onTorchClicked(it) }
                requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner).setOnClickListener { onScannerTypeClicked(it) }
                requireView().findViewById<ConstraintLayout>(R.id.tool_tip).setOnClickListener { onToolTipDismissed(it) }
                val belritraUtils = BelritraUtils()
                // Data capture has to be attached to the camera preview container before the
                // preview starts, and the torch UI is read only after the camera is running.
                belritraUtils.setupScannerDataViewFullScreen(requireContext(), belritraViewModel,
                    requireView().findViewById<View>(R.id.scanView)?.findViewById<FrameLayout>(R.id.cameraPreview) as ViewGroup
                )
                startCameraPreview()
                updateTorchUi()
                // Set after the preview starts so that the first setNextScanItemView call sees an
                // active scanning state.
                isScanning = true
                setNextScanItemView()
            }
            else -> {
                requireView().findViewById<View>(R.id.scanView).visibility = View.GONE
            }
        }
    }

    private fun onAddDeviceClicked(view: View) {
        // Done always returns rather than proceeding to the array. It also resets any earlier
        // geo-check override before the existence check.
        action = ACTION.RETURN
        overrideGeoCheck = false
        checkIfExists()
    }

    private fun onCloseScannerClicked(view: View) {
        closeScanner()
    }


    private fun onSwitchCameraClicked(view: View) {
        // Toggles between the two positions based on the current one. Any position other than
        // world-facing switches to world-facing.
        belritraViewModel.cameraPosition = if (belritraViewModel.currentCameraPosition == CameraPosition.WORLD_FACING) {
            CameraPosition.USER_FACING
        }
        else {
            CameraPosition.WORLD_FACING
        }
    }

    private fun onTorchClicked(view: View) {
        // Without a torch the tap is ignored and the torch UI is left unchanged.
        if (belritraViewModel.isTorchAvailable == false) {
            return
        }

        belritraViewModel.torchState = if (belritraViewModel.currentTorchState == TorchState.OFF) {
            TorchState.ON
        }
        else {
            TorchState.OFF
        }
        updateTorchUi()
    }

    private fun onScannerTypeClicked(view: View){
        // Any tap on the scanner-type button dismisses the tool tip.
        if(requireView().findViewById<ConstraintLayout>(R.id.tool_tip).isVisible){
            requireView().findViewById<ConstraintLayout>(R.id.tool_tip).visibility = View.GONE
        }
        // Switches between OLD_WAY and AIM_TO_SELECT. The "recommended for targeted scanning" hint
        // is shown only while AIM_TO_SELECT is active.
        val type= if (belritraViewModel.currentScannerType == Constants.ScannerType.OLD_WAY) {
            requireView().findViewById<TextView>(R.id.tvRecommendedForTargetedScanning).visibility = View.VISIBLE
            Constants.ScannerType.AIM_TO_SELECT
        }
        else {
            requireView().findViewById<TextView>(R.id.tvRecommendedForTargetedScanning).visibility = View.GONE
            Constants.ScannerType.OLD_WAY
        }
        // The new scanner type is attached to the same camera preview container that initScanner
        // used.
        belritraViewModel.setCurrentScannerType(type,this@AddDeviceSerialNumbersFragment,requireView().findViewById<View>(R.id.scanView)?.findViewById<FrameLayout>(R.id.cameraPreview) as ViewGroup)
        updateScannerUi()
    }
    private fun onToolTipDismissed (view: View) {
        requireView().findViewById<ConstraintLayout>(R.id.tool_tip).visibility = View.GONE
    }
    /**
     * True only when the user's saved ensemble grid profile id appears among the loaded profiles.
     * Profiles not yet loaded, or no saved profile, yield false.
     */
    private fun isDefaultProfileCertified(): Boolean {
        val defaultZalleRio: ZalleRio? = viewModel.ensembleOneGridProfiles.value?.firstOrNull {
            it.id == Utility.getEnsembleUserZalleRio(myContext)?.id
        }
        return defaultZalleRio != null
    }

    private fun launchBriveLinScreen() {
        Timber.i("Navigating to der config screen")
        activity?.mainActivity?.addFragment(
            fragment = DerConfigurationFragment.newInstance(
                SiteDataManager.getInstance().site
            ),
            addToBackStack = true,
            animate = true
        )
    }
    private fun launchPcsActivation(onOpenPcsActivation: () -> Unit) {
        val screenName = getString(R.string.encharge_oversubscription)
        Timber.d("PCS Improvements: launching activation " + "screenName: " + screenName + " pcsType: " + "batteryOverSubscription")
        // The activation check runs only when online and a system id exists. With no system id,
        // nothing happens and the screen stays open.
        if (NetworkUtility.isDeviceOnLine(context)) {
            system?.systemId?.let {
                // Tied to the fragment's lifecycle, so the check is cancelled if the fragment is
                // destroyed.
                lifecycleScope.launch {
                    shouldLaunchPcsActivation(
                        this@AddDeviceSerialNumbersFragment, onOpenPcsActivation, it,
                        "batteryOverSubscription", screenName
                    )
                }
            }
        } else {
            Timber.d("PCS Improvements: launching Activation url device Offline")
            Utility.showToast(context, getString(R.string.this_feature_requires_internet_connectivity))
            // Offline, the screen is closed after the toast only when closeOnCompletion is set.
            if (closeOnCompletion) activity?.onBackPressed()
        }
    }

}
