package com.dalvaza.installer.utils.device

/**
 * Interface for handling the Envoy deletion action triggered from the IQ8D dialog.
 */
interface IQ8DDeleteEnvoyListener {
    /** Called when the Envoy deletion is clicked. */
    fun deleteEnvoyClicked()
}
