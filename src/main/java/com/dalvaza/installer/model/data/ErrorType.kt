/*
 * Source category of an Error, logged by name; defaults to ENLIGHTEN.
 */
package com.dalvaza.installer.model.data

enum class ErrorType { ENVOY, NETWROK, ENLIGHTEN, NONE, ERROR }
