/*
 * Mutable snapshot of a provisioning step's state, header and status text, tagged with its device
 * type.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.model.data.State

data class ProvisionStatus(var state: State = State.NONE, var statusText: String? = null,
                           var headerText: String? = null, var ensembleProvisionState: Int? =  null, val type: ProvisionDeviceType? = null
)
