package com.dalvaza.installer.view.systems.provision

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.utils.ui.dialog.DcSwitchDialogFragment
import com.dalvaza.installer.utils.ui.dialog.DcSwitchDialogType
import timber.log.Timber

/**
 * Logs the event and shows the [DcSwitchDialogFragment] asking to switch the DC switch on,
 * replacing any such dialog already added. Confirming quits the fragment and stores the provision time.
 */
internal fun EnvoyProvisionFragment.showDcSwitchPopup() {
    ActivationLogUtils.logDcSwitchPopUpEventOnProvisionDoneBtn(
        context,
        true
    )
    // All steps go into one transaction: removing an existing dialog with the same tag and showing
    // the new one, so two DC switch dialogs are never stacked.
    val fm: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
    fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
    val prev: Fragment? = requireActivity().supportFragmentManager
        .findFragmentByTag("DC_SWITCH_ENCHARGE")
    if (prev != null) {
        fm.remove(prev)
    }
    // Putting the dialog on the back stack lets back press dismiss it instead of leaving the
    // fragment.
    fm.addToBackStack(null)
    // Without a system the dialog is never shown, but the transaction was already started and is
    // left uncommitted.
    system?.let {
        val dialog = DcSwitchDialogFragment(
            DcSwitchDialogType.SwitchOn(it),
            onDoneClick = {
                quitFragment()
                setProvisionTimeInPreferences()
            }
        )
        dialog.show(fm, "DC_SWITCH_ENCHARGE")
    }
}

/**
 * Decides whether a DC switch reminder dialog is shown after provisioning
 * or the provision screen is closed.
 *
 * @param fragment The host [EnvoyProvisionFragment] that owns this callback.
 */
internal class EnvoyProvisionDcSwitchPopupAction(
    private val fragment: EnvoyProvisionFragment,
) : () -> Boolean {

    /**
     * Evaluates whether the user should continue to the DC switch reminder dialog.
     *
     * The method considers the already connected envoy topology, meter availability,
     * whether the DC switch popup has been shown before, and whether Encharge
     * provisioning now makes the reminder relevant. When the popup is needed it is
     * shown immediately, otherwise the flow continues to quitting the fragment.
     *
     * @return Always `false`.
     */
    override fun invoke(): Boolean {
        // On a second call this quits at once and returns without running the checks again.
        if (fragment.dcSwitchConditionsChecked) {
            fragment.quitFragment()
            return false
        }
        // Marked before any branching, so back press and any later call see the checks as already
        // done.
        fragment.dcSwitchConditionsChecked = true

        val isConnectedEnvoyHasSolrovo = fragment.system?.getEnpowersOfConnectedEnvoy(
            fragment.viewModel?.currentEnvoySerialNumber?.value
        )?.isNotEmpty() ?: false
        val isConnectedEnvoyHasEncharge = fragment.system?.isConnectedEnvoyHasEncharge(
            fragment.viewModel?.currentEnvoySerialNumber?.value
        ) ?: false
        val areMetersEnabled: Boolean =
            SystemStatusUtils.meterStatus(fragment.context, fragment.system, true)
        val isPopupShown = SiteDataManager.getInstance().site?.dcSwitchPopUpShown ?: false

        Timber.i(
            "Provision issue log: " + """
                isConnectedEnvoyHasSolrovo: $isConnectedEnvoyHasSolrovo
                isConnectedEnvoyHasEncharge: $isConnectedEnvoyHasEncharge
                areMetersEnabled: $areMetersEnabled
                isPopupShown: $isPopupShown
            """.trimIndent()
        )

        // Sites without an Solrovo only need an Encharge and enabled meters, and the popup is
        // shown at most once per site.
        if (!isConnectedEnvoyHasSolrovo) {
            if (!isPopupShown && isConnectedEnvoyHasEncharge && areMetersEnabled) {
                // The popup status is saved before showing, so dismissing the dialog without
                // confirming does not bring it back.
                fragment.viewModel.updateDCSwitchPopUpStatus()
                fragment.showDcSwitchPopup()
            } else {
                fragment.quitFragment()
                // Provision time is stored only when leaving directly; on the popup path it is
                // stored when OK is clicked.
                fragment.setProvisionTimeInPreferences()
            }
        } else {
            val isBMUUpdateEnabled: Boolean =
                AbGatingManager.isAbGatedFor(
                    fragment.context,
                    "ITK_Enable_BMU_Update"
                )
            val isFunctionalTestingRequired =
                SystemStatusUtils.isFunctionalTestingComplete(
                    fragment.context,
                    fragment.viewModel?.systemData?.value
                )
            Timber.i(
                "isConnectedEnvoyHasEncharge $isConnectedEnvoyHasEncharge " +
                        "isBMUUpdateEnabled $isBMUUpdateEnabled " +
                        "isDCSwitchPopupShown ${isPopupShown}"
            )
            Timber.i("isFunctionalTestingComplete $isFunctionalTestingRequired")
            // isFunctionalTestingRequired holds the result of isFunctionalTestingComplete, so true
            // here means testing is complete and the popup is skipped.
            if (isConnectedEnvoyHasEncharge && !isBMUUpdateEnabled && !isPopupShown && !isFunctionalTestingRequired) {
                var toProvisionEnchargeCount = 0
                var notReadyEnchargeCount = 0
                fragment.ensembleDeviceList?.let { devices ->
                    for (device in devices) {
                        // Devices or types that are null become 0, which is counted as an Encharge
                        // only if ENCHARGE.id is 0.
                        val deviceType = device?.deviceType ?: 0
                        if (deviceType == DeviceType.ENCHARGE.id) {
                            val state = device?.state
                            Timber.i("Encharge Serial Number: $device State: $state")
                            toProvisionEnchargeCount++
                            if (device?.state != EnsemblePairingState.READY) {
                                notReadyEnchargeCount++
                            }
                        }
                    }
                }
                val ensembleDevices =
                    fragment.viewModel?.ensembleDevices?.value
                val isAtleastOneEnchargeProvisioned = ensembleDevices?.encharges?.any {
                    it?.state == EnsemblePairingState.READY
                } ?: false
                Timber.i(
                    "toProvisionEnchargeCount " + toProvisionEnchargeCount
                            + " notReadyEnchargeCount " + notReadyEnchargeCount
                            + " isAtleastOneEnchargeProvisioned " + isAtleastOneEnchargeProvisioned
                )
                // The popup is shown only when every listed Encharge is still not READY while the
                // view model reports at least one Encharge as READY. For example, with 2 listed
                // Encharges both pairing and 1 READY in the view model, the popup is shown.
                if (fragment.ensembleDeviceList?.isEmpty() == false && notReadyEnchargeCount == toProvisionEnchargeCount && isAtleastOneEnchargeProvisioned) {
                    fragment.viewModel.updateDCSwitchPopUpStatus()
                    fragment.showDcSwitchPopup()
                } else {
                    fragment.quitFragment()
                    fragment.setProvisionTimeInPreferences()
                }
            } else {
                fragment.quitFragment()
                fragment.setProvisionTimeInPreferences()
            }
        }
        return false
    }
}
