/*
 * Holds five nullable Float values, each defaulting to 0f when omitted.
 */
package com.dalvaza.installer.model.data

data class MeterConfigurationPhaseIData(
    val phaseInfo_1 : Float? = 0f,
    val phaseInfo_2 : Float? = 0f,
    val phaseInfo_3 : Float? = 0f,
    val phaseInfo_4 : Float? = 0f,
    val phaseInfo_5 : Float? = 0f
)
