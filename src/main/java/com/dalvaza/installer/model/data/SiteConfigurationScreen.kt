package com.dalvaza.installer.model.data

/**
 * Only heading is required; enabled defaults to true while unLocked defaults to false.
 */
data class SiteConfigurationScreen(
    var heading: String,
    var status: String? = null,
    var enabled: Boolean? = true,
    var helpIconVisibility: Boolean = false,
    var unLocked: Boolean? = false,
    var ribbonVisibility: Boolean = false,
    var isDisabled: Boolean = false,
    var loadControlNotKitAvailable: Boolean = false
)
