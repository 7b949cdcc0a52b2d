/*
 * Three activation states, each carrying its lowercase status string.
 */
package com.dalvaza.installer.hems.util

enum class HemsActivationState(val status: String) {
    ACTIVE(status = "active"),
    INITIATED(status = "initiated"),
    PENDING(status = "pending"),
}
