/*
 * Holds one diagnostic as a name and value, both nullable.
 */
package com.dalvaza.installer.core.data.envoy

data class EnvoyDiagnosticResult(
    val diagnosticName: String?,
    val diagnosticValue: String?
)
