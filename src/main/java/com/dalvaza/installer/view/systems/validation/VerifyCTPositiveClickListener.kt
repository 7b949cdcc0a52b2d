/*
 * Positive-button listener for the error dialog that moves CT verification on from the production
 * meter to the consumption meter.
 */
package com.dalvaza.installer.view.systems.validation

import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.systems.meter.VerifyCTsFragment

class VerifyCTPositiveClickListener(
    private val meterType: String,
    private val fragment: ValidationFragment,
) : ErrorDialogFragment.PositiveClickListener {

    override fun onPositiveButtonClicked() {
        // Only PRODUCTION opens a consumption VerifyCTsFragment, whose result comes back through
        // VerifyCTCompleteCallback; any other meter type does nothing.
        when (meterType) {
            MeterUtils.PRODUCTION -> {
                fragment.navigateToFragment(
                    VerifyCTsFragment.newInstance(
                        MeterUtils.CONSUMPTION,
                        VerifyCTCompleteCallback(fragment)
                    )
                )
            }
        }
    }
}
