/*
 * Reports whether any system returned by the DAO's sync query still needs synchronizing, writing
 * the answer into the passed reference.
 */
package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.model.local.database.DatabaseHelper
import kotlin.jvm.internal.Ref

internal suspend fun checkPendingSynchronization(context: Context?, result: Ref.BooleanRef): Boolean {
    context?.let { appContext ->
        val dbInstance = DatabaseHelper.getInstance(appContext)
        val systemsPendingSync = dbInstance.systemDao().fetchSystemForSync()
        result.element = systemsPendingSync?.any {
            it.shouldBeSynchronized(dbInstance)
        } ?: false
    }
    // With a null context the reference is left untouched, so its earlier value is returned.
    return result.element
}
