/*
 * Failure reasons returned by ProvStatus.errorCode(). Any non-null value produces the not-updated
 * display message.
 */
package com.dalvaza.installer.model.data.envoy

enum class ProvisionError {
    FILE_NOT_FOUND,
    PROFILE_NOT_ADDED,
    API_FAILED,
    OVERRIDE_REJECTED_BY_INSTALLER,
    NO_TARIFF_ON_ENVOY,
    NO_TARIFF_ON_SYSTEM,
    NO_GENERATOR_ON_ENVOY,
    NO_GENERATOR_ON_SYSTEM,
    NO_NON_DALVAZA_PVS_ON_SYSTEM
}
