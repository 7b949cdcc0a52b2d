/*
 * Writes a system locally through DatabaseUtil, then passes the returned system and offline result
 * to systemLocalUpdateOnMain on the main dispatcher. The system is enSysObj, or else the repo's
 * parse of the JSON; if both are null, nothing happens.
 */
package com.dalvaza.installer.view.sitelisting

import android.content.Context

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DatabaseUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal suspend fun systemLocalUpdateTask(
    enSysObj: EnSystem?,
    repo: SystemsRepo,
    sysJsonObject: JSONObject,
    context: Context,
    isCreate: Boolean,
    offline: Boolean
) {
    val enSystem =
        enSysObj?.apply { isLocallyStored = true } ?: repo.jsonToEnSystem(sysJsonObject)?.apply {
            isLocallyStored = true
        } ?: return

    // A create sets isCreatedOffline and an update sets isUpdatedOffline; neither branch clears
    // the other flag.
    if (isCreate) {
        enSystem.isCreatedOffline = isCreate
    } else {
        enSystem.isUpdatedOffline = !isCreate
    }

    val (returnEnSystem, isOffline) = DatabaseUtil().createOrUpdateSystem(
        context,
        enSystem,
        isCreate,
        offline
    )

    withContext(Dispatchers.Main) {
        systemLocalUpdateOnMain(repo, returnEnSystem, isOffline)
    }
}
