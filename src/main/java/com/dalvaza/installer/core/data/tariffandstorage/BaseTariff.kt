/*
 * Contract for one read-only storage settings value and four mutable, nullable storage fields.
 */
package com.dalvaza.installer.core.data.tariffandstorage

interface BaseTariff {
    val storageSettingsForLog: StorageSettings?
    var storageMode: String?
    var chargeFromGrid: Boolean?
    var reservedSoc: Float?
    var veryLowSoc: Float?
}
