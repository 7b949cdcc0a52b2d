/*
 * Callback for receiving an updated DeviceCount from the code that computes it.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.model.data.DeviceCount

interface CountUpdateListener {
  fun onCountUpdate(deviceCount: DeviceCount)
}
