/*
 * Names wiring-test result codes; each entry's code is distinct for lookup.
 */
package com.dalvaza.installer.core.data.envoy

enum class FetchWiringTestEnvoyStatus(val code: Int) {
    CONN_NOT_VERIFIED(-1),
    CONN_ERROR(-2),
    CONN_VERIFIED(0),
    UNKNOWN(-5)
}
