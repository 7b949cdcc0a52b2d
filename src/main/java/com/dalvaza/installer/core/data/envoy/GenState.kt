package com.dalvaza.installer.core.data.envoy

/**
 * Generator state.
 *
 * @property state State.
 * @property meterStep Meter step.
 */
data class GenState(
    val state: Boolean,
    val meterStep: MeterStep = MeterStep.SIX
)
