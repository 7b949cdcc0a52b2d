/*
 * Runs once the home owner walk-through is done. It logs, calls DialogUtils.showDialog, records an
 * analytics event, asks the view model to update the IxroLia status, and then chooses where to go
 * next. With commissioning complete, a completion dialog whose button advances the fragment is
 * shown. Otherwise the fragment advances straight away, unless the site is selreRo-only. Finally,
 * MainActivity refreshes its status screen when home owner access is complete.
 */
package com.dalvaza.installer.view.systems.ixrolia

import android.view.View
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

class HomeOwnerWalkThroughCompletedAction(
    private val isCommissioningComplete: Boolean,
    private val isSelreRoOnlySite: Boolean,
    private val fragment: IxroLiaFragment,
    private val systemId: Long
) : () -> Unit {

    override fun invoke() {

        Timber.i(
            "Home Owner Walk Through updated to ENL - $isCommissioningComplete - selreRoOnly - $isSelreRoOnlySite"
        )
        DialogUtils.showDialog(fragment.activity, false, null)

        DalvazaEventManager.getInstance(fragment.context)?.apply {

            logEvent("home_walk_through_complete", DalvazaEventParam(success = "Completed"))
        }

        fragment.viewModel?.updateIxroLiaStatus()

        if (isCommissioningComplete) {

            // A null system or inverter list gives false. For example, expectedEnvoyCount 2 with
            // one abnormal inverter gives true, while expectedEnvoyCount 1 always gives false.
            val isConsumptionWarningRequired =
                fragment.system?.let { system ->

                    if (system.expectedEnvoyCount > 1) {
                        // A missing view model or an unset connection value counts as not
                        // connected.
                        system.inverters?.any { inverter ->
                            !inverter.isNormal(
                                fragment.viewModel?.isPhoneEnvoyConnected()?.value == true
                            )
                        } ?: false
                    } else false
                } ?: false

            DialogUtils.showCommissioningCompleteDialog(
                fragmentContext = fragment.context,
                isConsumptionWarningRequired = isConsumptionWarningRequired,
                clickListener = View.OnClickListener { view -> onNextStepClicked(fragment, view) }
            )

        } else {

            // SelreRo-only sites stay on the current screen here.
            if (!isSelreRoOnlySite) {
                fragment.gotoNextStep()
            }
        }

        Timber.i(
            "refreshSystemStatusScreen on system update complete: isHomeOwnerAccessComplete :${fragment.system?.isHomeOwnerAccessComplete}"
        )
        // This is skipped when the system is null or the host is not a MainActivity.
        if (fragment.system?.isHomeOwnerAccessComplete == true) {
            (fragment.activity as? MainActivity)
                ?.refreshSystemStatusScreen(systemId)
        }
    }

    companion object {

        /**
         * The clicked view is ignored.
         */
        fun onNextStepClicked(fragment: IxroLiaFragment, view: View) {
            fragment.gotoNextStep()
        }
    }
}
