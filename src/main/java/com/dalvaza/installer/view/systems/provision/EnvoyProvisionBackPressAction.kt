package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.model.data.ProvisionType
import com.dalvaza.installer.model.data.envoy.ProvisionState
import com.dalvaza.installer.view.home.MainActivity

/**
 * Handles the back press behaviour during the provision flow.
 *
 * @param fragment The host [EnvoyProvisionFragment] that owns this callback.
 */
internal class EnvoyProvisionBackPressAction(
    private val fragment: EnvoyProvisionFragment,
) : () -> Boolean {

    /**
     * Notifies the navigation listener and navigates back.
     *
     * Different provision types require different back-stack unwinding:
     * - [ProvisionType.Replace]: delegates to [popViaReplaceType].
     * - [ProvisionType.All]: checks DC switch condition state and provision state
     *   to decide which fragment to pop.
     *
     * @return Always `false`; the fragment manager is updated directly.
     */
    override fun invoke(): Boolean {
        // Guided workflow is switched off before the listener is notified, so the listener
        // receives the already-cleared enableGuidedWorkFlow value; the pops below use the value
        // from before it was cleared.
        val wasGuidedWorkFlow = fragment.enableGuidedWorkFlow
        fragment.setGuidedWorkFlow(false)
        fragment.fragmentNavigationListener?.fragmentBackbuttonClicked(
            fragment, fragment.enableGuidedWorkFlow, false
        )

        // Provision types other than Replace and All fall through without popping anything; the
        // listener call above is then the only effect.
        when (fragment.provisionType) {
            is ProvisionType.Replace -> fragment.popViaReplaceType()

            ProvisionType.All -> {
                // Once the DC switch checks have run, the pop goes straight through without
                // consulting the provision state.
                if (fragment.dcSwitchConditionsChecked) {
                    (fragment.activity as? MainActivity)?.getActiveTab()?.fragment?.childFragmentManager?.popBackStack()
                    // In guided workflow a second entry is popped as well, except on step 5, so
                    // the user leaves both this screen and the one that opened it.
                    if (wasGuidedWorkFlow && !fragment.isStep5) {
                        (fragment.activity as? MainActivity)?.getActiveTab()?.fragment?.childFragmentManager?.popBackStack()
                    }
                } else {
                    // A null state counts as finished, so a back press before any state arrives
                    // pops instead of showing the popup.
                    when (fragment.viewModel?.getProvisionState()?.value) {
                        // These states are final or confirmation states, so leaving needs no DC
                        // switch reminder; every other state goes to the popup-and-close path.
                        ProvisionState.PROVISION_VERIFICATION_COMPLETE,
                        ProvisionState.ENSEMBLE_PROVISION_CONFIRMATION_NO_DEVICE,
                        ProvisionState.ENSEMBLE_PROVISION_CONFIRMATION,
                        ProvisionState.ENSEMBLE_PROVISION_INCOMPLETE_WITH_LINK_KEY_MISMATCH,
                        null -> {
                            (fragment.activity as? MainActivity)?.getActiveTab()?.fragment?.childFragmentManager?.popBackStack()
                            if (wasGuidedWorkFlow && !fragment.isStep5) {
                                (fragment.activity as? MainActivity)?.getActiveTab()?.fragment?.childFragmentManager?.popBackStack()
                            }
                        }

                        else -> fragment.showEnchargeDcSwitchPopupAndCloseProvisionScreen()
                    }
                }
            }
        }
        // Returning false tells the caller the press was not consumed here, even though the back
        // stack was already popped above.
        return false
    }
}
