package com.dalvaza.installer.view.support.envoyreplacement

/**
 * Action to take when the envoy replacement sync finishes.
 */
enum class EnvoyReplacementSyncFinishAction {
    /**
     * Finishing the sync goes only to the status screen.
     */
    GOTO_STATUS_SCREEN,

    /**
     * Finishing the sync goes to the status screen and then on to the device array.
     */
    GOTO_STATUS_AND_TO_DEVICE_N_ARRAY
}
