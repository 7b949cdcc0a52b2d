/*
 * Callback raised when a row's help icon is tapped, with its device entry.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount

import com.dalvaza.installer.model.data.DeviceCount

interface HelpClickListener {
    fun onHelpIconClicked(index: Int, deviceType: DeviceCount)
}
