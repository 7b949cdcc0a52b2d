package com.dalvaza.installer.utils

/** Limits shared by the device screens. */
object GeneralConstants {
    /** How long a call to the gateway may take before it is given up, in ms. */
    const val ACTION_TIMEOUT = 60_000L
}
