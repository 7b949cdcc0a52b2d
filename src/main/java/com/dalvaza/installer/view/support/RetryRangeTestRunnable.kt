/*
 * Runnable that calls Utility.showDialogRangeTest with false and then restarts the range test
 * using the device count captured at construction.
 */
package com.dalvaza.installer.view.support

import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

class RetryRangeTestRunnable (private val fragment: RangeTestFragment, private val discoveredDevices: Int): Runnable{
    override fun run() {
        Utility.showDialogRangeTest(fragment, false)
        fragment.startRangeTest(discoveredDevices)
    }
}
