package com.dalvaza.installer.utils.ktor

import io.ktor.client.plugins.ResponseException

/**
 * Passes null for both response and cached text.
 */
class MissingPageException protected constructor() : ResponseException(null, null) {
    override val message: String? = null
}
