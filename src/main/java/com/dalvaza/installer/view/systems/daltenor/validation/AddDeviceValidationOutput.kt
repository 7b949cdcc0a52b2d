/*
 * Carries the serial numbers returned by a successful validation; the list is private to the
 * class.
 */
package com.dalvaza.installer.view.systems.daltenor.validation

import com.dalvaza.installer.model.data.devices.SerialNumber

data class AddDeviceValidationOutput(
    private val serialNumbers: List<SerialNumber>
)
