/*
 * Processes range test results for the devices it was built with. On completion it turns the
 * manager's response map, keyed by parent MAC, into parent-child link pairs, merges repeated links
 * by averaging and stores the list on the fragment. If the link count equals discoveredDevices + 1
 * it shows the result dialog. Incomplete or failed runs are restarted after 60 seconds through
 * RangeTestRetryRunnable while retryRangeTestCount is below 3; past that limit the result dialog
 * is shown anyway.
 */
package com.dalvaza.installer.view.support

import android.os.Handler
import android.os.Looper
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestResponsePair
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.RangeTestManager
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask
import com.dalvaza.installer.utils.service.RangeTestManager.RangeTestTaskUpdateListener
import java.util.Date
import timber.log.Timber
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

/**
 * Test execution task completion listener
 */
class StartRangeTestListener constructor(
    val fragment: RangeTestFragment,
    val devices: ArrayList<RangeTestDevice>,
    val discoveredDevices: Int
) : RangeTestTaskUpdateListener {

    override fun onTaskUpdate(task: RangeTestTask, data: Any?) {
        fragment.activity?.runOnUiThread {
            if (!fragment.isRangeTestStopped) {
                when (task) {
                    RangeTestTask.RANGE_TEST_COMPLETE -> {
                        Timber.i("Range Test Complete")

                        RangeTestManager.instance
                            .rangeTestResponseMap?.let {

                                val tempRangeTestResponse = ArrayList<RangeTestResponsePair>()
                                val deviceMap = HashMap<String?, RangeTestDevice?>()
                                // Lookups use upper-cased MACs, so map keys and childMacAddress
                                // only match in upper case; devices without a MAC share the null
                                // key, and the last one wins.
                                devices.forEach { device -> deviceMap[device.xBeeMacAddress?.toUpperCase()] = device }

                                it.keys.forEach { macAddress ->
                                    deviceMap[macAddress]?.let { parent ->

                                        it[macAddress]?.forEach { response ->
                                            val rssi = response.rssi ?: 0
                                            val per = response.packetErrorRate

                                            // A missing RSSI counts as 0, and a response whose
                                            // parent or child MAC isn't among the devices is
                                            // skipped.
                                            deviceMap[response.childMacAddress]?.let { child ->

                                                val link =
                                                    RangeTestResponsePair(
                                                        parent,
                                                        child,
                                                        rssi,
                                                        per,
                                                        arrayListOf(response)
                                                    )

                                                // Links already present get their values averaged with the new response
                                                tempRangeTestResponse.indexOf(link)
                                                    .takeIf { index -> index > -1 }?.apply {
                                                        // indexOf relies on RangeTestResponsePair's equals.
                                                        // Each new response is averaged with the running
                                                        // value, so later ones weigh more: -60 then -70
                                                        // gives -65, and a third -80 gives -72, not the mean
                                                        // of -70.
                                                        tempRangeTestResponse[this].apply {
                                                            this.rssi =
                                                                ((this.rssi + rssi) / 2)
                                                            this.per = ((this.per + per) / 2)
                                                            links.add(response)
                                                        }
                                                    }
                                                    ?: run { tempRangeTestResponse.add(link) }
                                            }
                                        }
                                    }
                                }

                                // With a null map this assignment is skipped, and the fragment's
                                // previous rangeTestResponse is used in the count below.
                                fragment.rangeTestResponse = tempRangeTestResponse
                            }

                        // A complete run has one link per discovered device plus one; with 3
                        // discovered devices 4 links are expected, and either 3 or 5 links takes
                        // the retry path.
                        val linksToRemove = fragment.rangeTestResponse.size - (discoveredDevices + 1)

                        // takeIf gives null for any non-zero difference, which sends control to
                        // the run block.
                        linksToRemove.takeIf { it == 0 }?.apply {
                            fragment.retryRangeTestCount = 0
                            fragment.rangeTestResultDate = Date()

                            Utility.showDialogRangeTest(fragment, false)

                            fragment.showRangeTestResultDialog(true, devices)

                        } ?: kotlin.run {
                            // Type 0 makes RangeTestRetryRunnable call startRangeTest again with
                            // this listener's discoveredDevices.
                            if (fragment.retryRangeTestCount < 3) {
                                Looper.myLooper()?.let {
                                    Handler(it).postDelayed(
                                        RangeTestRetryRunnable(
                                            0,
                                            this
                                        ), 60000L
                                    )
                                }

                            } else {
                                // Past the retry limit the incomplete links are still shown as a
                                // successful result with a new date.
                                fragment.retryRangeTestCount = 0
                                fragment.rangeTestResultDate = Date()

                                Utility.showDialogRangeTest(fragment, false)

                                fragment.showRangeTestResultDialog(true, devices)
                            }

                        }
                    }
                    RangeTestTask.RANGE_TEST_FAILED -> {

                        // This uses the same limit as an incomplete result; type 1 also restarts
                        // the test with the same device count.
                        if (fragment.retryRangeTestCount < 3) {
                            Looper.myLooper()?.let {
                                Handler(it).postDelayed(
                                    RangeTestRetryRunnable(
                                        1,
                                        this
                                    ), 60_000L
                                )
                            }
                        } else {
                            // Unlike the completion path, no result date is set and the dialog is
                            // shown with false.
                            fragment.retryRangeTestCount = 0
                            Utility.showDialogRangeTest(fragment, false)

                            fragment.showRangeTestResultDialog(false, devices)

                            Timber.i("Range Test Failed")
                        }
                    }
                    else -> {

                    }
                }
            }
        }
    }
}
