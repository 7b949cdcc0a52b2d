package com.dalvaza.installer.utils

/**
 * No-op default for callers that need no notification once the local database write finishes.
 */
internal val DatabaseUpdatedCallback: () -> Unit = {
    // do nothing
}
