/*
 * Handles clicks from the Encharge oversubscription details screen, choosing the action by kind.
 * Kind 0 goes back; kind 1 opens EnchargeOversubscriptionFragment carrying the owner's current
 * data.
 */
package com.dalvaza.installer.view.systems

import android.view.View
import com.dalvaza.installer.view.home.MainActivity

class EnchargeOversubscriptionClickHandler(private val kind: Int, private val owner: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            // For either kind, owner must be an EnchargeOversubscriptionDetailsFragment, or the
            // cast throws ClassCastException.
            0 -> (owner as EnchargeOversubscriptionDetailsFragment).activity?.onBackPressed()
            1 -> {
                (owner as EnchargeOversubscriptionDetailsFragment).activity?.let {
                    if (it is MainActivity) {
                        val pcsSettingData =
                            owner.pcsSettingData
                        val enSystem = owner.system

                        // The setting data and system are read from the owner at click time, so
                        // the new screen gets whatever values the owner holds at that moment.
                        val fragment = EnchargeOversubscriptionFragment().apply {
                            this.pcsSettingData = pcsSettingData
                            this.system = enSystem
                        }
                        it.addFragment(fragment, true, true, MainActivity.Tab.HOME)
                    }
                }
            }
        }
    }
}
