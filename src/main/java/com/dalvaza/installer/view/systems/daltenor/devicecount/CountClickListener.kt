/*
 * Single-method callback reporting an updated device count with position and gateway index.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount

import com.dalvaza.installer.model.data.DeviceCount

fun interface CountClickListener {

    fun onCountUpdate(position: Int, update: DeviceCount, envoyIndex: Int)
}
