/*
 * On click, asks the fragment's current activity to handle back navigation; the safe call skips
 * this when the fragment has no activity.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment

import android.view.View

class BackNavigationClickListener(
    private val fragment: DeviceAndArrayFragment,
    ssid: String,
    ssidPassword: String
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.activity?.onBackPressed()
    }
}
