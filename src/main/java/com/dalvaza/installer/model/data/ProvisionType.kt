/*
 * Chooses between provisioning everything and a replacement, which carries an optional device type
 * and device.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.model.data.devices.Device

sealed class ProvisionType {
    data class Replace(val deviceType: DeviceType?, val device: Device?) : ProvisionType()
    object All : ProvisionType()
}
