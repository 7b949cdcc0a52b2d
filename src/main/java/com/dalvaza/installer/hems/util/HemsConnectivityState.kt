/*
 * Five connectivity states as a plain enum with no attached string values.
 */
package com.dalvaza.installer.hems.util

enum class HemsConnectivityState {
    STATUS_NOT_AVAILABLE,
    OFFLINE,
    CANT_DETECT_IQ_LOCALLY,
    CONNECTED_TO_IQ,
    NOT_ON_THE_SAME_NETWORK
}
