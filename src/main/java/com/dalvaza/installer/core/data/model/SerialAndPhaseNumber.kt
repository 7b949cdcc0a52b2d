/*
 * Serial and part numbers plus a phase, which defaults to null when omitted.
 */
package com.dalvaza.installer.core.data.model

data class SerialAndPhaseNumber (
    val serialNumber: String,
    val partNumber: String?,
    val phase: String? = null
)
