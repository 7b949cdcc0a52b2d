/*
 * Data holder pairing a message string with a reason string.
 */
package com.dalvaza.installer.utils.ktor

internal data class NoBodyResponse(
    val message: String,
    val reason: String
) {
    companion object
}
