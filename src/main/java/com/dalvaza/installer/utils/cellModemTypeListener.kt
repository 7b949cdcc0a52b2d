/*
 * A callback for a screen that reports which cell modem type was chosen.
 */
package com.dalvaza.installer.utils

interface cellModemTypeListener {
    fun onCellModemTypeSelected(type: CellModemType)
}
