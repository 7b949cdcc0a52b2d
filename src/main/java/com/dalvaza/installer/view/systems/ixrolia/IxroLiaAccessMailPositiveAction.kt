/*
 * Builds a no-argument callback that, when invoked, resets the fragment's summary-report flag when
 * popBackStack is 1 and asks the hosting MainActivity to refresh the system status screen for the
 * current system. For any nonzero popBackStack it also pops the active tab's child back stack
 * until a SystemStatusFragment is on top. If the fragment was reached through the guided flow, it
 * then turns guided workflow off and reports completion with false.
 */
package com.dalvaza.installer.view.systems.ixrolia

import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import timber.log.Timber

class IxroLiaAccessMailPositiveAction(private val popBackStack: Int, private val fragment: IxroLiaFragment): () -> Unit {
    override operator fun invoke() {
            // Only the value 1 resets summaryReportPresented; other nonzero values still pop the
            // back stack but leave the flag unchanged.
            if (popBackStack == 1) {
                fragment.summaryReportPresented = false
            }

            val systemId = fragment.system?.systemId
            systemId?.let { (fragment.activity as? MainActivity)?.refreshSystemStatusScreen(it) }

            Timber.i("#enableGuidedWorkFlow isGuidedWorkFlowEnabled ${fragment.isGuidedWorkFlowEnabled} and navigatedViaGuidedFlow ${fragment.navigatedViaGuidedFlow}")
            if (popBackStack != 0) {
                (fragment.activity as? MainActivity)?.let { mainActivity ->
                    //Return to System Status Tile
                    val containerFragment = mainActivity.activeTab?.fragment
                    if (containerFragment != null) {
                        try {
                            // The loop stops when no fragment is active or a SystemStatusFragment
                            // is reached; an IllegalStateException from popBackStackImmediate also
                            // ends it through the catch below.
                            while (true) {
                                val activeFragment = containerFragment.activeFragment
                                if (activeFragment == null || activeFragment is SystemStatusFragment) {
                                    break
                                }
                                containerFragment.childFragmentManager.popBackStackImmediate()
                            }
                        } catch (e: IllegalStateException) {
                            Timber.e(e)
                            Timber.e("Exception : ${e.localizedMessage}")
                        }
                    }
                }
            }

            // This runs after any back-stack popping above.
            if (fragment.navigatedViaGuidedFlow) {
                fragment.setGuidedWorkflow(false)
                fragment.onIxroLiaComplete.invoke(false)
            }

    }
}
