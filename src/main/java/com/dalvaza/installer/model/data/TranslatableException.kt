package com.dalvaza.installer.model.data

/**
 * An error whose message is meant for the user (shown as a toast) rather than only logged.
 */
open class TranslatableException(message: String? = null) : Exception(message)
