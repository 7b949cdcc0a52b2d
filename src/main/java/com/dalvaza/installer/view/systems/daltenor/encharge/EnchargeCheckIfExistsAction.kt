/*
 * Indexes the given serial numbers by their serialNumber string and hands the map to the
 * fragment's checkStatus. A null list gives an empty map, and on duplicate keys the last entry
 * wins.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import com.dalvaza.installer.model.data.devices.SerialNumber

internal class EnchargeCheckIfExistsAction(
    private val serialNumList: List<SerialNumber>?,
    private val fragment: EnchargeDetailFragment
){
    fun checkIfExists(){
        val map: HashMap<String, SerialNumber>? = HashMap()
        if (serialNumList != null) {
            for (i in serialNumList) {
                map?.set(i.serialNumber , i )
            }
        }
        fragment.checkStatus(map)
    }
}
