/*
 * Runs a sync push for one system when the job extras carry a systemId, otherwise with a null id;
 * it always reports success.
 */
package com.dalvaza.installer.synchronization

import com.evernote.android.job.Job

class SyncPushJob : Job() {
    override fun onRunJob(params: Params): Result {
        var sysId: Long? = null
        if (params.extras.containsKey("systemId")) {
            sysId = params.extras.getLong("systemId", 0L)
        }
        ITKSyncPush(context).sync(sysId, null, false)
        return Result.SUCCESS
    }
}
