/*
 * Pairs an optional serial number and part number with a selection flag, the only mutable field.
 */
package com.dalvaza.installer.model.data

data class ChangeMicroData(
    val serialNumber: String? = null,
    val partnumber: String? = null,
    var isSelected: Boolean = false
) {

    override fun toString(): String {
        return ("ChangeMicroData(serialNumber=$serialNumber, partnumber=$partnumber, isSelected=$isSelected)")
    }

}
