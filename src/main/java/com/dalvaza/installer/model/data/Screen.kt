package com.dalvaza.installer.model.data

enum class Screen(val int: Int) {
    SYSTEM_DETAILS(0),
    DEVICE_AND_ARRAY(1),
    /**
     * This value is negative, unlike the rest, so the entries are not in order by value.
     */
    SITE_CONFIGURATION(-2),
    GATEWAY_CONNECTIVITY(3),
    PROVISION_DEVICE(4),
    VALIDATION(5),
    POST_COMMISSIONING(6),
    VIEW_LIVE_STATUS(7),
    SERVICE(8),
    DELETE(9),
    ENLIGHTEN(10),
    /**
     * Rows of the older status list that SystemStatusClickListener still handles; the current list
     * (built by position from R.array.system_status) never holds them, so they have no step.
     */
    TARIFF(-1),
    SUMMARY(-1),
    ENSEMBLE_SOFTWARE(-1),
    SYSTEM_SUMMARY(-1),
    SYSTEM_ACCESS_EMAIL(-1)
}
