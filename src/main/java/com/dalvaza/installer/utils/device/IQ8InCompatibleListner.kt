package com.dalvaza.installer.utils.device

/** Interface for handling incompatible IQ8 device actions. */
interface IQ8InCompatibleListner {
    /** Called when the Add Envoy button is clicked from incompatible IQ8 devices. */
    fun addEnvoyClicked()
}
