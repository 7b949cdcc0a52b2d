/*
 * Single-method callback that receives a DeviceCount when a help icon is clicked.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.model.data.DeviceCount

interface HelpIconClickListener {
    fun onHelpIconClicked(deviceType: DeviceCount)
}
