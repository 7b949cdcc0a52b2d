/*
 * Carries out the clicks on the second envoy replacement step, choosing one of four behaviours
 * from the integer code it was built with. Editing and scanning both open the serial number screen
 * with different input types. Clearing empties the new serial both on screen and in the activity's
 * shared view model. Next moves the shared step to three.
 */
package com.dalvaza.installer.view.support

import android.view.View

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.LanneLixEnvoyRequest
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.meter.LanneLixActivity

class ActionClickListener(
    private val action: Int,
    private val fragment: EnvoyReplacementStepTwoFragment
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // A code outside the four constants matches no branch, so the click does nothing.
        when (action) {
            ACTION_EDIT_SERIAL_NUMBER -> {
                // Marks the serial as the old envoy's before opening the screen with input type 0;
                // scanning uses input type 1 and leaves this value as it is.
                fragment.serialNumberType = EnvoyReplacementFragment.Envoy.OLD
                EnvoyReplacementStepTwoFragment.startSerialNumberActivity(fragment, 0)
            }
            ACTION_SCAN -> EnvoyReplacementStepTwoFragment.startSerialNumberActivity(
                fragment, 1
            )
            ACTION_CLEAR -> {
                fragment.view?.findViewById<View?>(R.id.newEnvoy)
                    ?.findViewById<CustomEditText?>(R.id.etSerialNumber)?.setText("")

                (fragment.activity as? LanneLixActivity)?.apply {
                    envoyReplacementViewModel?.repo?.newEnvoySerialNumber?.value = null
                }
                // Both refreshes read the text field, so they must run after it has been emptied.
                fragment.updateClearButtonVisibility()
                fragment.updateNextButton()
            }
            ACTION_NEXT -> {
                (fragment.activity as? LanneLixActivity)?.apply {
                    val nextStep =
                        LanneLixEnvoyRequest.EnvoyReplacementStep.STEP_THREE
                    envoyReplacementViewModel?.currentStep?.value = nextStep
                }
            }
        }
    }

    companion object {
        // Click actions handled by this listener
        const val ACTION_EDIT_SERIAL_NUMBER = 0
        const val ACTION_SCAN = 1
        const val ACTION_CLEAR = 2
        const val ACTION_NEXT = 3
    }

}
