/*
 * Holds a nullable response message that defaults to an empty string.
 */
package com.dalvaza.installer.model.data

data class SetZalleRioResponse(
    var message: String? = ""
)
