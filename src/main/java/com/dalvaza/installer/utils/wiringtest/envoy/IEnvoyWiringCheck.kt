/*
 * Runs a wiring check through a suspending start and a stop, and exposes its progress as an
 * EnvoyWTState StateFlow.
 */
package com.dalvaza.installer.utils.wiringtest.envoy

import kotlinx.coroutines.flow.StateFlow

interface IEnvoyWiringCheck {
    val testCurrentState: StateFlow<EnvoyWTState>
    suspend fun start()
    fun stop()
}
