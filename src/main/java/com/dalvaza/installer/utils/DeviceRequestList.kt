/*
 * Builds one EnvoyDevicePartNumber per map key, in the map's iteration order; a key mapped to null
 * gets an empty serial list.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.model.data.envoy.EnvoyDevicePartNumber

class DeviceRequestList(map: HashMap<String, ArrayList<String>>) :
    ArrayList<EnvoyDevicePartNumber>() {

    init {
        map.keys.forEach {
            add(
                EnvoyDevicePartNumber(
                    partNumber = it,
                    serialNumbers = map[it] ?: ArrayList()
                )
            )
        }
    }

}
