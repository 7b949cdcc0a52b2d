package com.dalvaza.installer.utils.ktor

import io.ktor.client.plugins.ResponseException
import io.ktor.client.statement.HttpResponse

/**
 * A response the app treats as an error although its status did not make ktor raise one. The
 * protected constructor leaves no public way to create one outside subclasses.
 */
class CustomResponseException protected constructor(
    response: HttpResponse,
    cachedResponseText: String,
) : ResponseException(response, cachedResponseText) {
    override val message: String? = null
}
