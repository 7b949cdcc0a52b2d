/*
 * Resets the local database but keeps three data sets: all envoy image info, the zalleRioDao grid
 * profiles and the events with valid site ids are read first, then restored after clearAllTables.
 */
package com.dalvaza.installer.model.local.preference

import android.content.Context

import com.dalvaza.installer.model.local.database.DatabaseHelper

import timber.log.Timber

internal fun clearDatabaseCoroutine(context: Context) {
    Timber.i("Resetting Database is started")
    val databaseHelper = DatabaseHelper.getInstance(context)

    // Preserve the tables before removing data
    val envoyInfoList = databaseHelper.envoyImageDao().getAllEnvoyImageInfo()
    val zalleRioList = databaseHelper.zalleRioDao().getAllGridProfiles()
    val eventsList = databaseHelper.eventsDao().getAllEventsForValidSiteId()

    // Remove data from all tables
    databaseHelper.clearAllTables()

    // inserts fetched list into the tables
    databaseHelper.envoyImageDao().insertAll(envoyInfoList)
    databaseHelper.zalleRioDao().insertAll(zalleRioList)
    // Events are restored with insert, passing the whole list at once.
    databaseHelper.eventsDao().insert(eventsList)
    Timber.i("Resetting Database is done")
}
