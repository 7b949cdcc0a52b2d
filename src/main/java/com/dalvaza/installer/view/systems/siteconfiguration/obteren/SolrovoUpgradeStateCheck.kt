/*
 * Decides from one update record whether an upgrade is still running, publishes that on the repo's
 * isSolrovoUpgradeInProgress, and reports completion to an optional listener.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.jvm.internal.Ref

class SolrovoUpgradeStateCheck(
    private val updateData: Ref.ObjectRef<EnsembleUpdateStateData.Update>,
    private val repo: ObteRenRepo,
    private val callCompleteListener: CallCompleteListener<EnsembleUpdateStateData.Update>?
) {

    fun check() {
        // Running only while the reported progress is a number other than 100 and 0
        val isUpgradeRunning = when (updateData.element.deviceStatus) {
            EnsembleUpdateStateData.EnsembleStatus.UPGRADING -> {
                // A progress of "45" counts as running; "100", "0", null or non-numeric text all
                // give false, because a null result of the chain is not equal to false.
                updateData.element.progress?.toFloatOrNull()?.equals(100f) == false && updateData.element.progress?.toFloatOrNull()?.equals(0f) == false
            }
            else -> false
        }
        repo.isSolrovoUpgradeInProgress.postValue(isUpgradeRunning)

        // The listener gets true once no upgrade is running, and it never receives data.
        callCompleteListener?.onComplete(!isUpgradeRunning, null)
    }
}
