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
    var isDisabled: Boolean = false
) {
    /** A row that no purchased load control kit unlocks yet: the adapter's lock reads it as unLocked. */
    constructor(heading: String, status: String?, loadControlNotKitAvailable: Boolean) :
        this(heading, status, unLocked = loadControlNotKitAvailable)
}
