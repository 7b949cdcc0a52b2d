/*
 * A WorkManager worker that pushes every locally stored system needing synchronization to the
 * server, one system at a time. It skips any system that does not need a sync and the system of
 * the site currently open in SiteDataManager. Each sync uses a listener that only logs, and the
 * worker waits three seconds after each one. Any exception ends the run with failure; otherwise it
 * returns success whatever the individual syncs reported.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.collection.LongSparseArray
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.synchronization.ITKSyncPush
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.TimeUnit

class SyncAllUpdatedSitesAtOnce(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result {
        // All database and network work runs on Dispatchers.IO, off the worker's default context.
        return withContext(Dispatchers.IO) {
            Timber.i("All System Sync -> Work Started")
            try {
                val dbHelper = DatabaseHelper.getInstance(applicationContext)
                val systemDao = dbHelper.systemDao()
                val list = systemDao.fetchLocalSystemList()
                Timber.i("All System Sync -> System List: ${ServerHelper.gson.toJson(list.map { it.systemId })}")
                // canBeSynced short-circuits the open-site check, and no open site counts as not
                // open; for example, if system 7 needs a sync and site 7 is open, it is skipped,
                // but if site 8 is open, it is synced.
                list.forEach { enSystem ->
                    val canBeSynced = enSystem.shouldBeSynchronized(dbHelper)
                    // The currently opened site is only looked up for systems that need a sync
                    val isSiteOpen = canBeSynced &&
                        SiteDataManager.instance.site?.let { enSystem.systemId == it.systemId }
                            ?: false
                    val finalSync = canBeSynced && !isSiteOpen
                    if (!finalSync) {
                        Timber.i("skipping sync from all site sync for system: ${enSystem.systemId}")
                        // Moves on to the next system; skipped systems do not incur the 3-second
                        // wait.
                        return@forEach
                    }
                    // The callbacks only log, so a failed or partial sync of one system does not
                    // change the worker's Result.
                    ITKSyncPush(applicationContext).sync(
                        enSystem.systemId, object : ITKSyncPush.OnSyncListener {
                            override fun onFinish(
                                newIds: LongSparseArray<Long>,
                                errorResponse: ErrorResponse?,
                                system: EnSystem?,
                                serverError: PCUSyncErrorResponse?,
                                shouldRetry: Boolean
                            ) {
                                Timber.i("All System Sync -> Site Synced: ${enSystem.systemId}")
                            }

                            override fun syncType(type: ITKSyncPush.SyncType) {
                                Timber.i("All System Sync -> ${enSystem.systemId} Sync Type: $type")
                            }

                            override fun onFinishWithouActions(errorResponse: ErrorResponse?) {
                                Timber.i("All System Sync -> ${enSystem.systemId} Errors: ${ServerHelper.gson.toJson(errorResponse?.errors)}")
                            }

                        }, true
                    )
                    // A 3000 ms pause after each sync call, before the next system is handled.
                    delay(TimeUnit.SECONDS.toMillis(3))
                }
                Result.success()
            } catch (e: Exception) {
                // An exception stops the loop, so any systems after the failing one are not synced
                // in this run.
                Timber.e("All System Sync -> Exception: $e")
                Result.failure()
            }
        }
    }
}
