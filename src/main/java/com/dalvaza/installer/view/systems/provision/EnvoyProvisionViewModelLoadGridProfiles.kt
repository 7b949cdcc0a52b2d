/*
 * Reads every stored grid profile from the database and publishes the list to the view model's
 * gridProfiles.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadGridProfiles(databaseHelper: DatabaseHelper, viewModel: EnvoyProvisionViewModel) {
    val zalleRioList: List<ZalleRio> = databaseHelper.zalleRioDao().getAllGridProfiles()
    // Only the assignment moves to the main dispatcher; the query runs on the caller's dispatcher.
    withContext(Dispatchers.Main) {
        viewModel.gridProfiles.value = zalleRioList
    }
}
