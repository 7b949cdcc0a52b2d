/*
 * Result callback where only onSuccess must be implemented; onError and onStatus default to doing
 * nothing.
 */
package com.dalvaza.installer.utils.listeners

import com.dalvaza.installer.model.remote.ErrorResponse

interface OnResultListener {
    fun onSuccess()
    fun onError(response: ErrorResponse?) {}
    fun onStatus(status: Int) {}
}
