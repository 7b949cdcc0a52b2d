/*
 * Three auth states, each carrying its lowercase status string.
 */
package com.dalvaza.installer.hems.util

enum class HemsAuthState(val status: String) {
    GRANTED(status = "granted"),
    INITIATED(status = "initiated"),
    PENDING(status = "pending"),
}
