/*
 * Pairs a micro-inverter serial number with a flag that can be changed to mark it selected.
 */
package com.dalvaza.installer.model.data

data class PvSheddingMicroInverterData(
    val serialNumber: String? = null,
    var isSelected: Boolean = false)
