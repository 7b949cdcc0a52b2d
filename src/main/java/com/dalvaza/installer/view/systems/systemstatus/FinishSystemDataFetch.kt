/*
 * Hands updateSiteDetails a broadcasting action, then logs the system, marks the status screen
 * fetch complete and clears the sync flag if it was set.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context

internal fun SystemStatusRepo.finishSystemDataFetch(context: Context) {
    updateSiteDetails(SiteDetailsUpdatedAction(context))
    setLoading()
    systemData.value?.logSystem("from fetchSystemData()")
    isStatusScreenFetchComplete.postValue(true)

    if (isSync.value == true) {
        isSync.value = false
    }
}
