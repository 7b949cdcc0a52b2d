/*
 * Five named reason values, with no fields or behavior attached.
 */
package com.dalvaza.installer.model.data

enum class Reason {
    NO_NETWORK,
    UNAUTHORISED,
    FORBIDDEN,
    UNKNOWN,
    PASSWORD_EXPIRED
}
