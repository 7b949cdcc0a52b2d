/*
 * Runs a suspend action with the status code when a response is or is not 2xx, returning the
 * response so calls chain.
 */
package com.dalvaza.installer.utils.ktor

import io.ktor.client.statement.HttpResponse

suspend fun HttpResponse.onFailure(
    doTask: suspend (code: Int) -> Unit
): HttpResponse {
    // Redirects such as 302 count as failure too.
    if (status.value !in 200..299) {
        doTask(status.value)
    }
    return this
}


suspend fun HttpResponse.onSuccess(
    doTask: suspend (code: Int) -> Unit
): HttpResponse {
    if (status.value in 200..299) {
        doTask(status.value)
    }
    return this
}
