/*
 * Carries a message and cause plus display hints for how to show it, its type and subtype, and
 * whether back press works; building one logs it at once.
 */
package com.dalvaza.installer.model.data

import timber.log.Timber

class Error(
    val message: String,
    val exception: Exception,
    var show: ErrorShow = ErrorShow.DIALOG,
    val type: ErrorType = ErrorType.ENLIGHTEN,
    val errorSubType: ErrorSubType = ErrorSubType.DEFAULT,
    val backPressEnabled: Boolean = true
) {

    init {
        Timber.i("${type.name} $message")
        Timber.i(exception)
        // Logs each stack frame of the cause at error level, one line per frame.
        for (element in exception.stackTrace) {
            Timber.e("${element.fileName} : ${element.methodName} : ${element.lineNumber}")
        }
    }

    /**
     * Equal only when messages match and both exceptions share a non-null message, so an error
     * whose exception lacks a message is not even equal to itself.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Error) {
            val error = other
            return message == error.message && exception.message != null && exception.message == error.exception.message
        }
        return false
    }
}
