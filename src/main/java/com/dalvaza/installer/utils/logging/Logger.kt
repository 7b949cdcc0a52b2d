/*
 * Declares the single hook through which provisioning messages are logged.
 */
package com.dalvaza.installer.utils.logging

interface Logger {
    fun provisionLog(message: String)
}
