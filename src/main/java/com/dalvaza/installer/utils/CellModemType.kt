/*
 * Four constants classifying a cell modem, CELL_MODEM_NONE among them.
 */
package com.dalvaza.installer.utils

enum class CellModemType {
    CELL_MODEM_OLD,
    CELL_MODEM_DALVAZA,
    CELL_MODEM_OTHER,
    CELL_MODEM_NONE,
}
