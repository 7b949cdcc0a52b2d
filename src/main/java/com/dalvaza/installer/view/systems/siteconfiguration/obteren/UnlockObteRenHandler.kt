package com.dalvaza.installer.view.systems.siteconfiguration.obteren

/**
 * Callback raised when the dry contact should be unlocked.
 */
interface UnlockObteRenHandler {
    /**
     * Function - To make Dry contact unblocked.
     */
    fun unlockObteRenListner()
}
