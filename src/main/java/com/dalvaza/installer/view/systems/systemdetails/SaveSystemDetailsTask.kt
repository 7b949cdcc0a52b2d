package com.dalvaza.installer.view.systems.systemdetails

import com.dalvaza.installer.core.data.system.Owner
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveSystemDetailsTask(
    private val systemId: Ref.IntRef,
    private val fragment: EditSystemDetailsFragment,
    private val existingOwnerOrHost: Owner,
) {
    suspend fun run() {
        // Stores the created id in the shared IntRef, so the caller can read it after run returns.
        systemId.element = fragment.createSystemId().toInt()

        val jsonObject = fragment.verifyChanges(systemId.element, existingOwnerOrHost)
        // A null result means verification failed, so the failure is reported on the main
        // dispatcher and nothing is saved.
        if (jsonObject == null) {
            withContext(Dispatchers.Main) {
                reportVerificationFailure(fragment)
            }
            return
        }

        // Without a known system id, take the one from the verified changes.
        val systemId = if ((fragment.enSystem?.systemId ?: 0L) == 0L) {
            jsonObject.optInt("system_id")
        } else {
            // This local systemId shadows the IntRef field, and the branch below reads only the
            // local.
            fragment.enSystem?.systemId?.toInt() ?: 0
        }

        // A negative id marks a system that does not exist yet.
        if (systemId < 0) {
            // If systemsViewModel is null, the save call is skipped without notice.
            fragment.systemsViewModel?.createSystem(jsonObject)
        } else {
            fragment.systemsViewModel?.updateSystem(systemId.toLong(), jsonObject)
        }
    }
}
