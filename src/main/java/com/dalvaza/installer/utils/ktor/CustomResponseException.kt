package com.dalvaza.installer.utils.ktor

import io.ktor.client.plugins.ResponseException

/**
 * The protected constructor leaves no public way to create one.
 */
class CustomResponseException protected constructor() : ResponseException(null, null) {
    override val message: String? = null
}
