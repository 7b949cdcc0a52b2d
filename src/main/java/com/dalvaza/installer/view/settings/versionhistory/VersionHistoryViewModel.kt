/*
 * Passes the repository's LiveData straight to the UI and starts its fetch with the application
 * context.
 */
package com.dalvaza.installer.view.settings.versionhistory

import android.app.Application
import com.dalvaza.installer.view.base.BaseViewModel

class VersionHistoryViewModel(application: Application):BaseViewModel<VersionHistoryRepo>(application, VersionHistoryRepo()) {
    private val repo = getRepository()
    /**
     * This is the repository's own LiveData object, not a copy.
     */
    val versionHistoryData = repo.versionHistoryData

    fun getVersionHistory() = repo.getVersionHistory(getApplication())
}
