/*
 * Routes view clicks for a DeviceAndArrayFragment, with the integer mode fixed at construction
 * choosing the behaviour. Mode 0 reads a DeviceType from the clicked view's tag and either starts
 * a power line scan or opens a details screen with the installed and expected counts for that
 * type. Mode 1 opens PELSettingsActivity when the device is online. Mode 2 starts or resumes a
 * power line scan behind a click debounce. Every mode casts target to DeviceAndArrayFragment and
 * reads or writes its system, lastClickTime and openPLSDialog, so target must be that fragment.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.PELSettingsActivity

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment

import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.talletia.PLSService

import timber.log.Timber

/**
 * The mode must be 0, 1 or 2, since any other value throws when a click arrives.
 */
class DeviceClickListener(
    private val mode: Int,
    private val target: Any,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // Clicks are dropped while another fragment is on top of this one, so rapid taps
                // cannot act on a screen that is already covered.
                if (!(target as DeviceAndArrayFragment).isFragmentOnTop()) {
                    Timber.i("Fast click triggered and guard blocked!")
                    return
                }
                // A view with no tag, or with a tag that is not a DeviceType, is ignored.
                val item =
                    v?.tag as? DeviceType
                        ?: return
                when (item) {
                    DeviceType.AUTOSCAN -> {
                        target.launchAdvancePowerLineScan()
                    }
                    DeviceType.AUTOSCAN_ACTIVE -> {
                        // No dialog opens when the fragment has no system yet.
                        if (target.system != null) target.launchPLSInitDialog(target.system!!)
                    }
                    // the third DeviceType constant also opens the power line scan dialog
                    DeviceType.values()[2] -> {
                        if (target.system != null) target.launchPLSInitDialog(target.system!!)
                    }
                    DeviceType.ENVOY -> {
                        Timber.i(target.javaClass.simpleName, "On Click envoy")
                        // Every details call passes whether any devices are installed, then the
                        // type, the expected count and the installed count. For example, two
                        // envoys with expectedEnvoyCount 3 give (true, ENVOY, 3, 2), and a missing
                        // system gives (false, ENVOY, 0, 0).
                        target.addDetailsFragment(
                            target.system?.envoys?.size ?: 0 > 0,
                            DeviceType.ENVOY,
                            target.system?.expectedEnvoyCount ?: 0,
                            target.system?.envoys?.size ?: 0
                        )
                    }
                    DeviceType.Q_RELAY -> {
                        Timber.i(
                            target.javaClass.simpleName,
                            "On Click TorriLia"
                        )
                        target.addDetailsFragment(
                            target.system?.nsrs?.size ?: 0 > 0,
                            DeviceType.Q_RELAY,
                            target.system?.expectedNsrCount ?: 0,
                            target.system?.nsrs?.size ?: 0
                        )
                    }
                    DeviceType.AC_BATTERIES -> {
                        Timber.i(
                            target.javaClass.simpleName,
                            "On Click AC Batteries"
                        )
                        target.addDetailsFragment(
                            target.system?.batteries?.size ?: 0 > 0,
                            DeviceType.AC_BATTERIES,
                            target.system?.expectedAcbCount ?: 0,
                            target.system?.batteries?.size ?: 0
                        )
                    }
                    DeviceType.MICRO_INVERTERS -> {
                        Timber.i(
                            target.javaClass.simpleName,
                            "On Click MicroInverters"
                        )
                        target.addDetailsFragment(
                            target.system?.inverters?.size ?: 0 > 0,
                            DeviceType.MICRO_INVERTERS,
                            target.system?.expectedPcuCount ?: 0,
                            target.system?.inverters?.size ?: 0
                        )
                    }
                    DeviceType.GENERATOR -> {
                        Timber.i(
                            target.javaClass.simpleName,
                            "On Click generator"
                        )
                        // A generator counts as installed only when its manufacturer is set, so
                        // the installed count is 1 or 0 rather than a list size.
                        target.addDetailsFragment(
                            target.system?.generators?.manufacturer != null,
                            DeviceType.GENERATOR,
                            target.system?.expectedGeneratorCount ?: 0,
                            if (target.system?.generators?.manufacturer != null) 1 else 0
                        )
                    }
                    DeviceType.ENCHARGE -> {
                        target.addDetailsFragment(
                            target.system?.encharges?.size ?: 0 > 0,
                            DeviceType.ENCHARGE,
                            target.system?.expectedEnchargeCount ?: 0,
                            target.system?.encharges?.size ?: 0
                        )
                    }
                    DeviceType.SOLROVO -> {
                        target.addDetailsFragment(
                            target.system?.solroVo?.size ?: 0 > 0,
                            DeviceType.SOLROVO,
                            target.system?.expectedSolrovoCount ?: 0,
                            target.system?.solroVo?.size ?: 0
                        )
                    }
                    else -> {}
                }
            }
            1 -> {
                // The settings screen opens only when the device is online. Otherwise a long toast
                // shows the network-unavailable message.
                if (NetworkUtility.isDeviceOnLine((target as DeviceAndArrayFragment).context)) {
                    val intent = Intent(target.activity, PELSettingsActivity::class.java)
                    intent.putExtra("system_id", target.system?.systemId)
                    // Request code 221 identifies this launch when the result is delivered back to
                    // the fragment.
                    target.startActivityForResult(intent, 221)
                } else {
                    val message = target.getString(R.string.network_unavailable)

                    // No toast is shown when the fragment has no context or the message is empty.
                    // Any error raised while showing it is caught and printed instead of crashing
                    // the click.
                    target.context?.let {
                        try {
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(
                                    it,
                                    message,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            2 -> {
                // Clicks less than 1500 ms after the last accepted one are ignored. With
                // lastClickTime at 10000, a click at 11200 is dropped, and one at 11600 is taken
                // and becomes the new lastClickTime.
                if (SystemClock.elapsedRealtime() - (target as DeviceAndArrayFragment).lastClickTime >= 1500) {
                    target.lastClickTime = SystemClock.elapsedRealtime()
                    // If PLSService is tracking this system, openPLSDialog is cleared and the scan
                    // dialog is reopened for it. Otherwise a new scan is launched.
                    if (PLSService.currentSystem == target.system?.systemId) {
                        target.openPLSDialog = false
                        target.system?.let { target.launchPLSInitDialog(it) }
                    } else {
                        target.launchAdvancePowerLineScan()
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
