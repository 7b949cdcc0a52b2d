/*
 * Pairs a diagnostic name with its value, and either one may be null.
 */
package com.dalvaza.installer.model.data.envoy

data class EnvoyDiagnosticResult(
  val diagnosticName: String?,
  val diagnosticValue: String?
)
