/*
 * Holds one gateway validation result: its state, display texts and optional type, with state and
 * value editable.
 */
package com.dalvaza.installer.integratorgateway

import com.dalvaza.installer.model.data.State

data class IntegratorGatewayValidationStatus(
    var state: State = State.NONE,
    val statusText: String? = null,
    val headerText: String? = null,
    var statusValue: String? = null,
    var subText: String = "",
    val type: IntegratorGatewayValidationType? = null
)
