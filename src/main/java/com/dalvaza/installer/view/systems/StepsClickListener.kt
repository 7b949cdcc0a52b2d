/*
 * Handles taps on the two-page power-on sequence guide in SystemPowerOnSequenceStepsFragment. Each
 * button gets its own listener instance, and the position constant passed in fixes which action it
 * runs. Position 0 redraws the fragment's existing views as page 2, position 1 leaves the screen
 * through the activity's back handling, and position 2 asks the fragment to redraw page 1. The
 * fragment's view must exist when a tap arrives, because every lookup goes through requireView.
 */
package com.dalvaza.installer.view.systems

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import android.widget.LinearLayout
import com.dalvaza.installer.R

class StepsClickListener(
    private val pos: Int,
    private val fragment: SystemPowerOnSequenceStepsFragment,
) : View.OnClickListener {

    /**
     * Position codes that SystemPowerOnSequenceStepsFragment passes when it wires its next, done
     * and back buttons.
     */
    companion object {
        const val POS0 = 0
        const val POS1 = 1
        const val POS2 = 2
    }

    override fun onClick(v: View?) {
        when (pos) {
            POS0 -> {
                // show the second page of the power on steps
                fragment.requireView().findViewById<AppCompatImageView>(R.id.indicator1)
                    .setImageDrawable(fragment.context
                        ?.getDrawable(R.drawable.shape_circle_dot_grey))
                // Swaps which indicator dot is orange, so the orange dot always marks the page on
                // screen.
                fragment.requireView().findViewById<AppCompatImageView>(R.id.indicator2)
                    .setImageDrawable(fragment.context
                        ?.getDrawable(R.drawable.shape_circle_dot_orange))
                fragment.requireView().findViewById<AppCompatTextView>(R.id.tvHeader)
                    .setText(fragment.getString(R.string.system_power_on_sequence) + " (2/2)")

                // Page 2 hides the bottom note and the single next button and shows the two-button
                // row; showPreviousPageSteps reverses exactly these visibilities.
                fragment.requireView().findViewById<AppCompatTextView>(R.id.bottomText).visibility =
                    View.GONE
                fragment.requireView().findViewById<AppCompatTextView>(R.id.tvTitle)
                    .setText(fragment.getString(R.string.power_on_the_system_following_sequence))

                val userGuideList =
                    fragment.resources.getStringArray(R.array.user_guide_system_power_on_sequence_page_2)
                // Page number 2 is passed to the adapter together with the page 2 string array.
                fragment.setRecyclerUserGuide(userGuideList.asList(), 2)
                fragment.requireView().findViewById<LinearLayout>(R.id.bottomButtonNext).visibility =
                    View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.layoutBottomTwoButtons).visibility =
                    View.VISIBLE
            }
            POS1 -> {
                // If the fragment is no longer attached to an activity, the tap does nothing.
                fragment.activity?.onBackPressed()
            }
            POS2 -> {
                fragment.showPreviousPageSteps()
            }
        }
    }
}
