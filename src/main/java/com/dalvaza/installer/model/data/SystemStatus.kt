/*
 * A mutable record that ties a Screen and a configuration name to a SystemState and a message,
 * with step defaulting to -1.
 */
package com.dalvaza.installer.model.data

data class SystemStatus(
    var screen: Screen,
    var state: SystemState = SystemState.PENDING,
    var configName: String,
    var subStatus: List<SystemSubStatus>? = null,
    var defaultMessage: String,
    var step: Int = -1,
    var subStep: String = ""
)
