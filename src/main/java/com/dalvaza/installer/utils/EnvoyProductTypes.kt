/*
 * Pairs the single Envoy product type with its string code.
 */
package com.dalvaza.installer.utils

enum class EnvoyProductTypes(val type: String) {
    ENSEMBLE30("Ensemble3.0")
}
