package com.dalvaza.installer.ble.utils

/** The stack trace of the exception as text, for the callers that pass it as an argument. */
fun convertExceptionsToString(exception: Exception): String = exception.convertExceptionsToString()
