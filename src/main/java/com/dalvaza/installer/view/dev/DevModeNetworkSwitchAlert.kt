package com.dalvaza.installer.view.dev

import timber.log.Timber

/**
 * Logs the given message.
 *
 * @param message message to log
 */
class DevModeNetworkSwitchAlert(private val  message: String) : () -> Unit {
    /**
     * Only logs the message and takes no other action.
     */
    override fun invoke() {
        Timber.i(message)
    }
}
