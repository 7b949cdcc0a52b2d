/*
 * Converts each grid profile from a response into a ZalleRio database entity and inserts it. A
 * null list inserts nothing and null entries are skipped, and the caller picks the thread that
 * runs it.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio

class InsertGridProfilesRunnable(
        private var dbHelper: DatabaseHelper,
        private var gridProfiles: MutableList<GridProfilesResponse.ZalleRio?>?
) :
        Runnable {
    override fun run() {
        for (indiZalleRio in gridProfiles ?: listOf()) {
            indiZalleRio?.let {
                dbHelper.zalleRioDao().insert(ZalleRio.convert(indiZalleRio))
            }
        }
    }
}
