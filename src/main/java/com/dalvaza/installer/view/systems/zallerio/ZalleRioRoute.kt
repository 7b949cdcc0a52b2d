/*
 * Lists the navigation targets an SvmZalleRioResource can hold as its route.
 */
package com.dalvaza.installer.view.systems.zallerio

enum class ZalleRioRoute {
    NONE,
    ENVOY_DETAILS,
    ADD_DEVICE_COUNT,
    ADD_DEVICE_SN,
    ADD_DEVICE_SN_SOLROVO_ENVOY,
    SYSTEM_STATUS,
    ENVOY_CONNECTIVITY
}
