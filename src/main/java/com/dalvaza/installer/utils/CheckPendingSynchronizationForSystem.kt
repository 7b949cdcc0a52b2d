/*
 * Reports whether the given system still needs synchronizing and stores the answer in the passed
 * reference. A null context leaves the reference's earlier value in place.
 */
package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.model.local.database.DatabaseHelper
import kotlin.jvm.internal.Ref

internal suspend fun checkPendingSynchronizationForSystem(
    context: Context?,
    result: Ref.BooleanRef,
    systemId: Long
): Boolean {
    context?.let { appContext ->
        val dbInstance = DatabaseHelper.getInstance(appContext)
        val systemsPendingSync = dbInstance.systemDao().fetchSystemForSync(systemId)
        // A null query result counts as nothing pending and yields false.
        result.element = systemsPendingSync?.any {
            it.shouldBeSynchronized(dbInstance)
        } ?: false
    }
    return result.element
}
