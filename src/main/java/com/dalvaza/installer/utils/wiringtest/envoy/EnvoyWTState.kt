/*
 * Lists the fixed set of states an Envoy wiring test can report; because each state is a singleton
 * object in a sealed class, a when over these states can be exhaustive.
 */
package com.dalvaza.installer.utils.wiringtest.envoy

sealed class EnvoyWTState {
    object StateENPProvisionInProgress : EnvoyWTState()
    object StateENPProvisionComplete : EnvoyWTState()
    object StateENPResetInProgress : EnvoyWTState()
    object StateENPResetComplete : EnvoyWTState()
    object StateError : EnvoyWTState()
    object StateWiringTextComplete : EnvoyWTState()
    object StateAPIFailed : EnvoyWTState()
    object StateProvisioningFailed : EnvoyWTState()
}
