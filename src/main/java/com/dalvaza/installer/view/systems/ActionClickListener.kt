/*
 * Routes clicks from the live status screen to one of three actions, chosen by `kind`. Each branch
 * casts `target` to LiveStatusFragment and works through that fragment's view model, system and
 * helpers. Kind 0 re-fetches the grid relay status. Kind 1 starts functional validation, either
 * directly or through the MID override check that StatusFlagObserver continues. Kind 2 opens the
 * ObteRen validation screen. Kinds 1 and 2 go ahead only while the phone is connected to the
 * Envoy; otherwise they show a dialog.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenValidationFragment

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import android.app.Application
import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.LiveStatusUtil
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

/**
 * For `kind` 0 to 2, `target` must be a LiveStatusFragment or the cast throws on click; any other
 * `kind` makes the click do nothing.
 */
class ActionClickListener(val kind: Int,val target: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
       when(kind) {
           0-> {
               Timber.i("Grid relay try again.")
               with(target as LiveStatusFragment) {
                   // LOADING_SOURCE.USER tags this fetch as coming from the user's tap.
                   viewModel?.fetchGridRelayStatus(LiveStatusUtil.LOADING_SOURCE.USER)
               }
           }
           1-> {
               with(target as LiveStatusFragment) {
                   // Comparing with true treats a missing view model or an unset connection value
                   // as not connected, so the dialog is shown.
                   if (viewModel?.isPhoneEnvoyConnected?.value == true) {
                       val context = context
                       val system = system
                       // Stays false when preferences, gated features or their output are null,
                       // which sends the click straight to validation.
                       var isOverrideFeatureEnabled : Boolean = false
                       // The MID override check runs only when the gated feature is on and the
                       // system has an solroVo; it starts with the firmware update state, handled
                       // by StatusFlagObserver kind 1.
                       PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.let {
                           if(it.overideMID && system?.isSystemHasSolrovo(context)==true)
                               isOverrideFeatureEnabled = true
                       }
                       if(isOverrideFeatureEnabled){
                           // Set before the firmware request so that StatusFlagObserver kind 1
                           // treats the reply as part of this check rather than only recording it.
                           isMIDOverridecheckTriggered = true
                           viewModel?.let {
                               it.liveStatusRepo.getFirmwareUpdateState(it.getApplication<Application>(), null)
                           }
                       } else {
                           startFunctionalValidationUI()
                       }
                   } else {
                       showSelroBexDialog(
                           getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_live_status))
                   }
               }
           }
           2-> {
               with(target as LiveStatusFragment) {
                   if (viewModel?.isPhoneEnvoyConnected?.value == true) {
                       val mainActivity = activity as? MainActivity
                       // If the host activity is not a MainActivity, the click does nothing.
                       if (mainActivity != null) {
                           // The connection value passed here is always true, since the branch has
                           // just checked it.
                           val obteRenValidationFragment = ObteRenValidationFragment.newInstance(
                               system, viewModel?.isPhoneEnvoyConnected?.value, false
                           ) { }
                           mainActivity.addFragment(obteRenValidationFragment, true, true)
                       }
                   } else {
                       showSelroBexDialog(
                           getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_the_configuration))
                   }
               }
           }
       }
    }
}
