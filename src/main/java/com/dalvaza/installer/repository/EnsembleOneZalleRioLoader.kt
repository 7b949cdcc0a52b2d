/*
 * Reads Ensemble 1 compatible grid profiles on the calling thread, then posts them to the repo on
 * the main dispatcher. A null helper posts null.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.local.database.DatabaseHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EnsembleOneZalleRioLoader(
    private val repo: AddDeviceSerialsRepo,
    private val databaseHelper: DatabaseHelper?
    ) {

    fun load() {
        val gridProfiles = databaseHelper?.zalleRioDao()?.getZalleRioByEnsembleOneCompatible()
        CoroutineScope(Dispatchers.Main).launch {
            repo.ensembleOneGridProfiles.value = gridProfiles
        }
    }
}
