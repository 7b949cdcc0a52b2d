/*
 * Prefixes a message with a fixed tag and logs it at info level.
 */
package com.dalvaza.installer.utils.extensions

import timber.log.Timber

fun Timber.Tree.hems(message: String) {
    Timber.i("#hems: $message")
}
