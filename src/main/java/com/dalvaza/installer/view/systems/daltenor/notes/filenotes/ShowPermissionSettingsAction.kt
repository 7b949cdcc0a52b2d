package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import com.dalvaza.installer.utils.PermissionUtility

/**
 * Opens the permission settings for the fragment's activity.
 */
internal class ShowPermissionSettingsAction(private val fragment: PicsDocsFragment) : () -> Unit {
    override fun invoke() {
        // The activity is passed as is and may be null once the fragment is detached.
        PermissionUtility.showPermissionSettings(fragment.activity)
    }
}
