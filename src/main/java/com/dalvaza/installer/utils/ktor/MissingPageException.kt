package com.dalvaza.installer.utils.ktor

import io.ktor.client.plugins.ResponseException
import io.ktor.client.statement.HttpResponse

/**
 * A response for a page that does not exist. The protected constructor leaves no public way to
 * create one outside subclasses.
 */
class MissingPageException protected constructor(
    response: HttpResponse,
    cachedResponseText: String,
) : ResponseException(response, cachedResponseText) {
    override val message: String? = null
}
