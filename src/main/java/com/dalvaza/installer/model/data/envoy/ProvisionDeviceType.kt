/*
 * The kinds of device or configuration whose provisioning is tracked in ProvisionStatus.type.
 */
package com.dalvaza.installer.model.data.envoy

enum class ProvisionDeviceType {
    GRID_PROFILE,
    ENCHARGE,
    SOLROVO
}
