/*
 * Reads the grid profiles the DAO reports as ensemble-1-compatible on the caller's dispatcher,
 * then sets them on the repository on the main thread.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.AddDeviceSerialsRepo

import android.content.Context
import com.dalvaza.installer.model.local.database.DatabaseHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads ensemble 1 compatible grid profile list from the DB and publishes it.
 */
internal suspend fun loadEnsembleOneGridProfiles(
    context: Context,
    repo: AddDeviceSerialsRepo
) {
    // A null database instance, null DAO or null list falls back to an empty list, so the
    // repository still receives a list.
    val listOfGridItemProfiles = DatabaseHelper.getInstance(context)?.zalleRioDao()
        ?.getEnsembleOneCompatibleZalleRioList() ?: listOf()
    withContext(Dispatchers.Main) {
        repo.setEnsembleOneGridProfiles(listOfGridItemProfiles.toMutableList())
    }
}
