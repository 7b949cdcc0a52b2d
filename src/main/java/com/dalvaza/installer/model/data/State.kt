/*
 * Plain status constants that carry no data of their own.
 */
package com.dalvaza.installer.model.data

enum class State {
    INCOMPLETE,
    COMPLETE,
    CONNECTED,
    NOT_CONNECTED,
    NONE,
    IN_PROGRESS,
    INFO,
    NOT_AVAILABLE
}
