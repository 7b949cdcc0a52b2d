/*
 * Holds a required serial number with a part number that may be null.
 */
package com.dalvaza.installer.core.data.model

data class SerialAndPartNumber (
    val serialNumber: String,
    val partNumber: String?
)
