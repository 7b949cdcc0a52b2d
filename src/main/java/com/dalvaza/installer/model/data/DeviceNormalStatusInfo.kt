/*
 * Holds per-category device counts as plain Ints with no defaults, so callers must supply every
 * count.
 */
package com.dalvaza.installer.model.data

data class DeviceNormalStatusInfo(
    val deviceCountInNormalState: Int,
    val isPresentInInventoryCount: Int,
    val isProvisionedCount: Int,
    val devicesCount: Int,
    val devicesWhichAreReportingButNotCommunicating: Int,
    val devicesReportingCountInNonApMode : Int,
    val devicesCommunicatingCountInNonApMode : Int
)
