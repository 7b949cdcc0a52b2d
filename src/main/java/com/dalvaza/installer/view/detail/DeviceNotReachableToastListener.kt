/*
 * A click retries by asking the fragment to verify and scan devices.
 */
package com.dalvaza.installer.view.detail

import android.view.View

class DeviceNotReachableToastListener(private val fragment: EnsembleLiveDetailsFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.verifyAndScanDevices()
    }
}
