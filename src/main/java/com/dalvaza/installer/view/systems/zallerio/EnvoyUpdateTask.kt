/*
 * Suspending step that writes the fragment's enSystem and its envoys in one database update, with
 * both sync flags read from the shared offline flag and EnvoyUpdateDone as completion.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers

import kotlin.jvm.internal.Ref

class EnvoyUpdateTask(private val fragment: ChangeZalleRioFragment, private val isOffline: Ref.BooleanRef) {

    suspend operator fun invoke() {
        // Both enSystem and its envoys must be non-null, or the call throws before updating.
        SystemHelpers.createDatabaseUtil().updateEnvoysAndSystem(
            context = fragment.nnContext,
            systemList = listOf(fragment.enSystem!!),
            envoyList = fragment.enSystem?.envoys!!,
            offSync = isOffline.element,
            sendSync = isOffline.element,
            completion = EnvoyUpdateDone(fragment)
        )
    }
}
