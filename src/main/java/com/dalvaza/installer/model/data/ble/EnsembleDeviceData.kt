/*
 * Holds the latest poll results and firmware version entries gathered for one ensemble device.
 * Every field is nullable and mutable, so callers can fill each one in as its response arrives.
 * deepCopy yields a separate holder with the same field values, and toString renders a multi-line
 * dump for logs.
 */
package com.dalvaza.installer.model.data.ble

class EnsembleDeviceData(
    var enchargePollData: EnchargeLiveStatistics? = null,
    var solrovoPollData: DalvazaMatrix? = null,
    var appVersion: EnsObjxMessage.InventoryItem.ItemVersion? = null,
    var bootLoaderVersion: EnsObjxMessage.InventoryItem.ItemVersion? = null,
    var dmirVersion: EnsObjxMessage.InventoryItem.ItemVersion? = null,
    var zbAppVersion: EnsObjxMessage.InventoryItem.ItemVersion? = null,
    var zbBootLoaderVersion: EnsObjxMessage.InventoryItem.ItemVersion? = null,
    var bmuVersion: EnsObjxMessage.InventoryItem.ItemVersion? = null,
    var pcuBank0AppVersion: EnsObjxMessage.InventoryItem.ItemVersion? = null,
    var pcuBank1AppVersion: EnsObjxMessage.InventoryItem.ItemVersion? = null,
    var pcuDmirVersion: EnsObjxMessage.InventoryItem.ItemVersion? = null,
    var swiftVersion: EnsObjxMessage.InventoryItem.ItemVersion? = null,
) {
    fun deepCopy(): EnsembleDeviceData {
        // Starts from the no-argument constructor, where every field is null, then assigns all
        // twelve fields inside also. A field added to the constructor but not listed here stays
        // null in the copy.
        return EnsembleDeviceData().also {
            it.enchargePollData = enchargePollData
            it.solrovoPollData = solrovoPollData
            it.appVersion = appVersion
            it.bootLoaderVersion = bootLoaderVersion
            it.dmirVersion = dmirVersion
            it.zbAppVersion = zbAppVersion
            it.zbBootLoaderVersion = zbBootLoaderVersion
            it.bmuVersion = bmuVersion
            it.pcuBank0AppVersion = pcuBank0AppVersion
            it.pcuBank1AppVersion = pcuBank1AppVersion
            it.pcuDmirVersion = pcuDmirVersion
            it.swiftVersion = swiftVersion
        }
    }

    override fun toString(): String {
        // trimMargin drops everything up to and including each leading '|', so the source
        // indentation never reaches the output. It also removes the blank first and last lines of
        // the raw string, and the dash lines separate the fields.
        return """
                    |EnsembleDeviceData(
                    |   enchargePollData=$enchargePollData, 
                    |   ------------- 
                    |   solrovoPollData=$solrovoPollData, 
                    |   -------------
                    |   appVersion=$appVersion, 
                    |   -------------
                    |   bootLoaderVersion=$bootLoaderVersion, 
                    |   -------------
                    |   dmirVersion=$dmirVersion, 
                    |   -------------
                    |   zbAppVersion=$zbAppVersion, 
                    |   -------------
                    |   zbBootLoaderVersion=$zbBootLoaderVersion, 
                    |   -------------
                    |   bmuVersion=$bmuVersion, 
                    |   -------------
                    |   pcuBank0AppVersion=$pcuBank0AppVersion, 
                    |   -------------
                    |   pcuBank1AppVersion=$pcuBank1AppVersion, 
                    |   -------------
                    |   pcuDmirVersion=$pcuDmirVersion)
                """.trimMargin()
    }
}
