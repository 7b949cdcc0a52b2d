/*
 * Hosts the serial number entry flow, swapping one container between a scan fragment and a manual
 * entry fragment. Intent extras choose the starting mode, the device type label and an optional
 * preset serial number. The toolbar's text button flips between modes. Its current label decides
 * the direction, and toggleMenu then rewrites the label and title to offer the opposite mode.
 */
package com.dalvaza.installer.view.systems

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.custom.EnToolbar
import timber.log.Timber

class SerialNumberActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_serial_number)
        Timber.i(SerialNumberActivity::class.java.simpleName, "Screen started")

        // A missing input_type reads as 0, so the screen starts in scan mode; any other value
        // starts manual entry.
        val inputType: Int = intent.getIntExtra("input_type", 0)
        val serialNumber: String? = intent.getStringExtra("input")
        val deviceType: String = intent.getStringExtra("device_type") ?: "Device"

        // On recreation the fragment manager restores the previous fragment, so a new one is
        // placed only on first creation.
        if (savedInstanceState == null) {
            toggleInputOption(inputType == 0, deviceType, serialNumber ?: "")
        }

        val showScanMenu: Boolean = inputType == 0;



        findViewById<EnToolbar>(R.id.tbScanDevice).setNavigationIcon(R.drawable.ic_back)
        findViewById<EnToolbar>(R.id.tbScanDevice).setNavigationOnClickListener { onBackPressed() }
        findViewById<EnToolbar>(R.id.tbScanDevice).findViewById<TextView>(R.id.tvOne)
            .setOnClickListener {
                // The label is compared with the localized string, so the toggle direction comes
                // from what toggleMenu last wrote.
                if ((it as TextView).text == getString(R.string.enter_manually)) {
                    toggleMenu(false, deviceType)
                    toggleInputOption(false, deviceType, serialNumber ?: "")
                } else {
                    toggleMenu(true, deviceType)
                    toggleInputOption(true, deviceType, serialNumber ?: "")
                }
            }
        toggleMenu(showScanMenu, deviceType)
        findViewById<EnToolbar>(R.id.tbScanDevice).findViewById<TextView>(R.id.tvOne)
            .visibility =
            View.VISIBLE
        // Microinverters get no mode toggle; the button is hidden right after being made visible.
        if (deviceType == DeviceType.MICRO_INVERTERS.value) {
            findViewById<EnToolbar>(R.id.tbScanDevice).findViewById<TextView>(R.id.tvOne)
                .visibility =
                View.GONE
        }
    }

    fun toggleInputOption(
        showScan: Boolean,
        deviceType: String,
        serialnumber: String
    ) {
        // Manual entry uses the alphanumeric fragment for generators and SerialNumberFragment for
        // every other type, both preloaded with the intent's serial number, or an empty string
        // when it is absent.
        val fragment = if (showScan) {
            SerialNumberScanFragment()
        } else {
            if (deviceType == DeviceType.GENERATOR.value) {
                SerialNumberAlphaNumericFragment().apply {
                    this@apply.serialnumber = serialnumber
                }
            } else {
                SerialNumberFragment().apply {
                    this@apply.serialnumber = serialnumber
                }
            }

        }
        // commitNow applies the replacement synchronously, so the new fragment is attached before
        // this method returns.
        supportFragmentManager.beginTransaction()
            .replace(com.google.android.material.R.id.container, fragment)
            .commitNow()
    }

    fun toggleMenu(showScan: Boolean, deviceType: String) {
        // In scan mode the title is the scan string, a space, then the device type; in manual mode
        // it is the device type preceded by a single space.
        findViewById<EnToolbar>(R.id.tbScanDevice).addHeaderTitles(
            "${if (showScan) getString(R.string.scan) else ""} ${deviceType}"
        )

        findViewById<EnToolbar>(R.id.tbScanDevice).findViewById<TextView>(R.id.tvOne).text =
            if (showScan) {
                getString(R.string.enter_manually)
            } else {
                getString(R.string.scan)
            }
    }

    /**
     * This screen does not react to connectivity changes.
     */
    override fun onConnectivityChange(isConnected: Boolean) {

    }


}
