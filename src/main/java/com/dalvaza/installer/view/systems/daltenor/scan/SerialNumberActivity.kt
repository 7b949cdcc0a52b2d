/*
 * Hosts the serial-number entry screen for one device type, swapping a camera-scan fragment and a
 * manual-entry fragment in a single container. onCreate reads the mode, device type and prefill
 * from the launching intent, places the first fragment only on a fresh start, and wires the
 * toolbar through updateNavigationBar. Tapping the toolbar's tvOne label goes through
 * handleScanToggleClick and handleMenuClick, which retitle the toolbar with updateMenu and then
 * ask toggleInputOption to swap fragments. Offline, a switch to manual entry is refused with a
 * warning dialog unless SystemUtils reports no offline popup for the type.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ActivitySerialNumberBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.DeviceType.GENERATOR
import com.dalvaza.installer.model.data.DeviceType.HEMS
import com.dalvaza.installer.model.data.DeviceType.NON_DALVAZA_PV
import com.dalvaza.installer.model.data.DeviceType.RANGE_TESTER
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

@AndroidEntryPoint
class SerialNumberActivity : Hilt_SerialNumberActivity(){

    private lateinit var binding: ActivitySerialNumberBinding

    /**
     * Turns an IllegalArgumentException from fromString into a logged null; a null type reaches
     * the scan fragment as is and makes checkIfOfflineScanRestricted return false.
     */
    private fun getDeviceTypeFromString(type: String): DeviceType? {
        try {
            return DeviceType.fromString(type)
        }catch (e:IllegalArgumentException){
            Timber.e("INVALID DeviceType value")
            return null
        }
    }
    /**
     * Scan mode always retitles the toolbar, but manual mode retitles only when allowed, so a
     * refused switch keeps the scan title; toggleInputOption runs either way and shows the refusal
     * dialog itself.
     */
    private fun handleMenuClick(isScan: Boolean,deviceType:String,input:String) {
        val isManualEnterAllowed = isManualEnterAllowed(deviceType)
        if(isScan){
            updateMenu(true,deviceType)
        }else{
            if(isManualEnterAllowed){
                updateMenu(false,deviceType)
            }
        }

        toggleInputOption(isManualEnterAllowed,isScan,deviceType,input)
    }

    /**
     * Online always permits manual entry; offline it is permitted only when SystemUtils says the
     * parsed type needs no offline popup, and a null type yields false.
     */
    private fun isManualEnterAllowed(deviceType: String): Boolean {
        if(NetworkUtility.isDeviceOnLine(applicationContext)){
            return true
        }
        return DeviceType.fromString(deviceType)?.let {
            !SystemUtils.shouldShowOfflinePopup(applicationContext,it,null)
        }?:false
    }

    private fun toggleInputOption(isManualEnterAllowed:Boolean,isScan: Boolean,deviceType:String,input: String
    ) {
        // Refused manual switch: the current fragment stays and tvOne is reset to the
        // enter-manually label, so the next tap asks for manual entry again.
        if(!isScan && !isManualEnterAllowed){
           DialogUtils.showErrorDialog(null,getString(R.string.connect_to_internet_adding_devices),
               null,
                getString(R.string.ok), null, null, null, R.color.dusty_orange, 0, false, R.drawable.ic_warning, 1, false, false, 0, supportFragmentManager)
           findViewById<TextView>(R.id.tvOne).text = getString(R.string.enter_manually)
            return
        }
        val isScanOptimized = checkIfOfflineScanRestricted(this, getDeviceTypeFromString(deviceType))
        val containerId = com.google.android.material.R.id.container
        // replace drops whatever fragment is in the container, and commitNow attaches the new one
        // before this method returns.
        supportFragmentManager.beginTransaction()
            .replace(
                containerId, if (isScan) {
                    // Any type string not matched here, including the "Device" default from
                    // onCreate, falls through to OTHER_DEVICES validation.
                    if (deviceType == RANGE_TESTER.value) {
                        SerialNumberScanFragment.newInstance(
                            input,
                            SerialNumberScanFragment.Companion.DeviceTypeSerialNumberValidation.RANGE_TESTER,
                            isScanOptimized,
                            getDeviceTypeFromString(deviceType)
                        )
                    } else if (deviceType == NON_DALVAZA_PV.value) {
                            SerialNumberScanFragment.newInstance(
                                input,
                                SerialNumberScanFragment.Companion.DeviceTypeSerialNumberValidation.NON_DALVAZA_PV,
                                isScanOptimized,
                                getDeviceTypeFromString(deviceType)
                            )
                    } else if (deviceType == HEMS.value) {
                        SerialNumberScanFragment.newInstance(
                            input,
                            SerialNumberScanFragment.Companion.DeviceTypeSerialNumberValidation.HEMS,
                            isScanOptimized,
                            getDeviceTypeFromString(deviceType)
                        )
                    } else if (deviceType == GENERATOR.value) {
                        SerialNumberScanFragment.newInstance(
                            input,
                            SerialNumberScanFragment.Companion.DeviceTypeSerialNumberValidation.GENERATOR,
                            isScanOptimized,
                            getDeviceTypeFromString(deviceType)
                        )
                    } else {
                        SerialNumberScanFragment.newInstance(
                            input,
                            SerialNumberScanFragment.Companion.DeviceTypeSerialNumberValidation.OTHER_DEVICES,
                            isScanOptimized,
                            getDeviceTypeFromString(deviceType)
                        )
                    }
                } else {
                    // Generator and non-Dalvaza PV use the alphanumeric form, HEMS has a dedicated
                    // form, and every other type uses the default form.
                    if (deviceType == GENERATOR.value)
                        SerialNumberAlphaNumericFragment.newInstance(input, deviceType)
                    else if (deviceType == NON_DALVAZA_PV.value)
                        SerialNumberAlphaNumericFragment.newInstance(input, deviceType)
                    else if (deviceType == HEMS.value)
                        HemsSerialNumberFragment.newInstance(input)
                    else
                        SerialNumberFragment.newInstance(input)
                }
            ).commitNow()
    }

    private fun updateMenu(isScan: Boolean,deviceType:String) {
        val tbMenu = findViewById<EnToolbar>(R.id.tbScanDevice)
        // Example: load control kit in scan mode gives the scan label, a space and the kit name;
        // in manual mode the prefix is empty, so the title starts with a space. HEMS shows its
        // name alone in both modes, and unmatched types show the raw type string.
        val title = if (deviceType == DeviceType.LOAD_CONTROL_KIT.value) {
            (if (isScan)
                getString(R.string.scan)
            else "") + " " + getString(R.string.load_control_kit)
        } else if (deviceType == DeviceType.NON_DALVAZA_PV.value) {
            (if (isScan)
                getString(R.string.scan)
            else "") + " " + getString(R.string.string_inverter)
        } else if (deviceType == DeviceType.HEMS.value) {
            getString(R.string.hems)
        } else {
            (if (isScan) getString(R.string.scan) else "") + " " + deviceType
        }
        tbMenu.addHeaderTitles(title)
        // The label always names the other mode, and handleScanToggleClick compares it with the
        // enter-manually string to pick the direction, so both must stay in step.
        tbMenu.findViewById<TextView>(R.id.tvOne).text =
            if (isScan) getString(R.string.enter_manually)
            else getString(R.string.scan)
    }

    private fun updateNavigationBar(isScan: Boolean,deviceType:String,input: String) {
        val tbMenu = findViewById<EnToolbar>(R.id.tbScanDevice)
        tbMenu.setNavigationIcon(R.drawable.ic_back)
        tbMenu.setNavigationOnClickListener { view ->
            handleBackClick(this, view)
        }
        val tvOne = tbMenu.findViewById<TextView>(R.id.tvOne)
        // The listener captures the intent's input once, so every later switch prefills the new
        // fragment with that original input rather than anything typed since.
        tvOne.setOnClickListener { view -> handleScanToggleClick(this, deviceType, input, view) }
        tvOne.visibility = View.VISIBLE
        // Micro inverters get no toggle and stay in the mode they were launched in.
        if(deviceType == DeviceType.MICRO_INVERTERS.value){
            tvOne.visibility = View.GONE
        }
        updateMenu(isScan,deviceType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySerialNumberBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Timber.i("Screen started: SerialNumberActivity")
        // An input_type extra of 0, or none at all, selects scan mode; any other value selects
        // manual entry.
        val isScan = (intent.getIntExtra(
            "input_type",
            0
        )) == 0
        val input = intent.getStringExtra("input")
        val deviceType: String = intent.getStringExtra("device_type") ?: "Device"
        // On recreation the fragment manager restores the existing fragment, so only a fresh start
        // places one; passing true skips the offline refusal, so the launch mode shows even
        // offline.
        if (savedInstanceState == null) {
            toggleInputOption(true, isScan = isScan, deviceType = deviceType, input = input ?: "")
        }
        // Runs on every creation because the toolbar's icon, title and listeners are set only in
        // code.
        updateNavigationBar(isScan = isScan, deviceType = deviceType, input = input ?: "")
    }

    private fun checkIfOfflineScanRestricted(context: Context, deviceType: DeviceType?): Boolean {
        return deviceType?.let {
            SystemUtils.checkIfOfflineScanRestricted(
                context, it
            )
        } ?: false
    }

    /**
     * Left empty: connectivity is checked only when a switch to manual entry is requested.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    companion object{
        private fun handleBackClick(activity: SerialNumberActivity, view: View) {
            activity.onBackPressed()
        }

        fun handleScanToggleClick(
            activity: SerialNumberActivity,
            deviceType: String,
            input: String?,
            view: View
        ) {
            // The cast requires the clicked view to be a TextView; a null input becomes an empty
            // string.
            if ((view as TextView).text == activity.getString(R.string.enter_manually)) {
                activity.handleMenuClick(
                    isScan = false,
                    deviceType = deviceType,
                    input = input ?: ""
                )
            } else {
                activity.handleMenuClick(
                    isScan = true,
                    deviceType = deviceType,
                    input = input ?: ""
                )
            }
        }
    }
}
