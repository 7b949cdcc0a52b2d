/*
 * Marks the given system as edited offline rather than created offline and writes it through the
 * system DAO; when dbHelper is null nothing is written.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper

class SystemStatusRepoUpdateSystemOfflineRunnable(
    val dbHelper: DatabaseHelper?,
    repo: SystemStatusRepo,
    context: Context,
    val sysObject: EnSystem
) : Runnable {

    override fun run() {
        sysObject.createdOffline = false
        sysObject.updatedOffline = true
        dbHelper?.systemDao()?.updateSystem(listOf(sysObject))

    }


}
