/*
 * Connectivity states passed as the tag to onConnectivityChange.
 */
package com.dalvaza.installer.view.base

enum class NetworkCallbackState {
    AVAILABLE,
    UNAVAILABLE,
    LOST
}
