/*
 * Contract for pollers that expose ESS state as a StateFlow, with start and stop.
 */
package com.dalvaza.installer.utils.essupdate

import kotlinx.coroutines.flow.StateFlow

interface EssPoller {

    val essCurrentState: StateFlow<EssState>
    suspend fun start()
    fun stop()

}
