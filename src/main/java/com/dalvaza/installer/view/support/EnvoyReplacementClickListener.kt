/*
 * Handles the two clicks of the first envoy replacement step, chosen by the action code given at
 * construction. Code 0 opens a sheet for picking the old envoy, and code 1 moves the activity's
 * shared view model on to step two. The fragment supplies the envoy list and the current choice,
 * and it receives the picked option as the sheet's listener.
 */
package com.dalvaza.installer.view.support

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.LanneLixEnvoyRequest
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.meter.LanneLixActivity

class EnvoyReplacementClickListener(
    val action: Int, val fragment: EnvoyReplacementStepOneFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // With no envoys loaded, the click does nothing.
                if (fragment.envoys.isNotEmpty()) {
                    // Pre-selects the envoy already chosen, if any, so the sheet opens with it
                    // marked.
                    val item = fragment.currentEnvoy?.let { BottomOptionsSheet.OptionItem(it) }
                    fragment.activity?.let { activity ->
                        BottomOptionsSheet(
                            fragment.getString(R.string.select_old_envoy), fragment.envoys
                        ).apply {
                            currentItem = item
                            dialogType = 2
                            listener = fragment
                            show(
                                activity.supportFragmentManager,
                                "${BottomOptionsSheet::class.java.simpleName} : Requester : ${dialogType}"
                            )
                        }
                    }
                }
            }
            1 -> {
                (fragment.activity as? LanneLixActivity)?.envoyReplacementViewModel?.currentStep?.value =
                    LanneLixEnvoyRequest.EnvoyReplacementStep.STEP_TWO
            }
            else -> throw NullPointerException()
        }
    }
}
