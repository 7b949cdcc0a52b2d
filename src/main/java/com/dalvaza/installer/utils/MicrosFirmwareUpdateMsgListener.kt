/*
 * Callback contract for the upgrade action of a Micros firmware update message.
 */
package com.dalvaza.installer.utils

interface MicrosFirmwareUpdateMsgListener {
    fun onUpgradeClicked()
}
