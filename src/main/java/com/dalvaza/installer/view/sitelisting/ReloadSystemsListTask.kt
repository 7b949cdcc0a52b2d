/*
 * Replaces the repo's synced data value with the given systems list data.
 */
package com.dalvaza.installer.view.sitelisting

import com.dalvaza.installer.model.data.SystemsListData

internal fun reloadSystemsListTask(
    repo: SystemsRepo,
    systemListData: SystemsListData
) {
    repo.syncedData.value = systemListData
}
