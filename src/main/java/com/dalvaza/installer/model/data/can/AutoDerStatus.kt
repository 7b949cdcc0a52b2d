/*
 * Wraps a raw automatic DER status number and classifies it against the AutoDERGetStatus numbers:
 * equal to the success number means success, any larger number means error.
 */
package com.dalvaza.installer.model.data.can

import com.dalvaza.installer.model.data.ble.EnvoyDerInfo

class AutoDerStatus(val status: Int) {
    val value get() = status

    val isSuccess get() = status == EnvoyDerInfo.AutoDERGetStatus.VALIDATION_SUCCESS.number
    /**
     * Numbers below the success number count as neither success nor error.
     */
    val isError get() = status > EnvoyDerInfo.AutoDERGetStatus.VALIDATION_SUCCESS.number

    companion object {
        /** Keeps the value if it is a known status number, otherwise falls back to 0. */
        fun fromValue(value: Int?): AutoDerStatus {
            val match = EnvoyDerInfo.AutoDERGetStatus.values().firstOrNull {
                value?.let { status -> status == it.number } ?: false
            }

            return if (match != null && value != null) AutoDerStatus(value) else AutoDerStatus(0)
        }
    }
}
