/*
 * Holds a named status with a state (default NONE) and an optional value and sub-status.
 */
package com.dalvaza.installer.model.data

data class SystemSubStatus(var state: State = State.NONE,
                           var statusName: String,
                           var statusValue: String? = null,
                           var subStatus: String? = null)
