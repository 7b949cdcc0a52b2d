/*
 * A two-value outcome enum: SUCCESS or ERROR, nothing in between.
 */
package com.dalvaza.installer.core.data.envoy

enum class STATUS {
    SUCCESS,
    ERROR
}
