/*
 * Groups serial numbers under one part number, wrapping each string in a SerialNumber for
 * serialization under serial_nums.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

class EnvoyDevicePartNumber(
    @SerializedName("part_num") val partNumber: String,
    serialNumbers: ArrayList<String>
) {
    @SerializedName("serial_nums")
    val serialNumbers = ArrayList<SerialNumber>()
    /**
     * The constructor parameter shadows the property, hence the explicit this. The property's list
     * already exists when this block runs.
     */
    init {
        serialNumbers.forEach { it -> this.serialNumbers.add(
            SerialNumber(it))
        }
    }
}
