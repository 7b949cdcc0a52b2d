package com.dalvaza.installer.view.systems.validation

import com.dalvaza.installer.model.data.SystemSubStatus

/**
 * class to store the status of each Screen Type {#ScreenTypes}.
 */
class ScreenStatus(
    val screen: ScreenTypes,
    var subStatus: List<SystemSubStatus>? = null,
    var isEnabled: Boolean = true,
    var showButton: Boolean = false
) {
    /**
     * The copy shares the same subStatus list object, so only the top-level fields are independent
     * of the original.
     */
    fun deepCopy(): ScreenStatus {
        return ScreenStatus(screen, subStatus,isEnabled, showButton)
    }
}
