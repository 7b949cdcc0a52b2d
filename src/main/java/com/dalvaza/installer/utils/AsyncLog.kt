/*
 * Logs a non-null message at info level through Timber and swallows any exception.
 */
package com.dalvaza.installer.utils

import timber.log.Timber

internal suspend fun asyncLog(message: String?) {
    try {
        if (message == null) return
        Timber.i(message)
    } catch (e: Exception) {
    }
}
