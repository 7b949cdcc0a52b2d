/*
 * Maps job tags to sync job instances for the android-job library; each known tag string returns a
 * new instance of its job class. Matching is exact and case-sensitive, and any other tag returns
 * null, so no job is created for it.
 */
package com.dalvaza.installer.synchronization

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

class SyncJobCreator : JobCreator {

    override fun create(tag: String): Job? {
        var job: Job? = null
        job = when {
            "daily_sync_push_job" == tag -> DailySyncPushJob()
            "sync_push_job" == tag -> SyncPushJob()
            "daily_sync_pull_job" == tag -> DailySyncPullJob()
            "sync_pull_job" == tag -> SyncPullJob()
            "sync_firmware_upgrade_request_job" == tag -> SyncFirmwareUpgradeRequest()
            "sync_mseries_firmware_update_request_job" == tag -> SyncMSeriesUpdateRequestJob()
            else -> null
        }
        return job
    }

}
