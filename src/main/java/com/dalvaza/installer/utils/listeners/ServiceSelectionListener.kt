/*
 * Callback reporting the position of the selected service option.
 */
package com.dalvaza.installer.utils.listeners

interface ServiceSelectionListener {
    fun onServiceOptionSelected(pos: Int)
}
