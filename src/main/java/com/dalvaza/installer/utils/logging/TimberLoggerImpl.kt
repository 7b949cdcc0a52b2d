/*
 * Implements Logger by writing each provisioning message to Timber at info level, with a
 * #provisionLog: prefix.
 */
package com.dalvaza.installer.utils.logging

import timber.log.Timber

class TimberLoggerImpl : Logger {
    override fun provisionLog(message: String) {
        Timber.i("#provisionLog: $message")
    }

}
