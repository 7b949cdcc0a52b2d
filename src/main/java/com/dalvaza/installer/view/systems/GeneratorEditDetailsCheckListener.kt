/*
 * Keeps the generator edit screen in step with its check boxes and switch, with one listener class
 * serving four controls chosen by an integer passed in at construction. Each branch either writes
 * the new checked state into the fragment's generator or shows and hides the linked groups of
 * views in the fragment's layout. The autostart and battery-optimisation branches each uncheck the
 * other box when turned on, so at most one stays on after either box is checked, and both then
 * call the fragment's updateUI. The quiet-time branch only changes views and backgrounds and does
 * not call updateUI.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import timber.log.Timber

/**
 * classType picks the branch in onCheckedChanged: 0 for charge-from-generator, 1 for autostart, 2
 * for battery optimisation and 3 for quiet time; any other value makes every change a no-op.
 */
class GeneratorEditDetailsCheckListener(
    val classType: Int,
    val detailsFragment: GeneratorEditDetailsFragment
) : CompoundButton.OnCheckedChangeListener {

    /**
     * Every branch except 0 looks views up with requireView, which throws IllegalStateException if
     * the fragment has no view, so this listener must only fire while the fragment's view exists.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isClicked: Boolean) {
        when (classType) {
            // When the fragment's generator is null, the check change is dropped and nothing is
            // stored.
            0 -> {
                detailsFragment.generator?.chargeFromGen = isClicked
            }
            // Checking autostart hides the battery-optimisation and quiet-time views; unchecking
            // it leaves them as they are and only calls updateUI.
            1 -> {
                Timber.i("Autostart oncheck : " + isClicked)
                if (isClicked) {
                    // Unchecking the battery-optimisation box keeps the two options mutually
                    // exclusive when autostart is turned on.
                    detailsFragment.requireView().findViewById<AppCompatCheckBox>(R.id.tvBatteryOptimisation).isChecked =
                        false
                    detailsFragment.requireView()
                        .findViewById<AppCompatTextView>(R.id.tvBatteryChargeThreshold).visibility = View.GONE
                    detailsFragment.requireView()
                        .findViewById<LinearLayout>(R.id.llBatteryOptimisationLimits).visibility =
                        View.GONE
                    detailsFragment.requireView().findViewById<LinearLayout>(R.id.llsb1).visibility =
                        View.GONE
                    detailsFragment.requireView()
                        .findViewById<AppCompatTextView>(R.id.ivIndicator).visibility = View.GONE
                    detailsFragment.requireView().findViewById<View>(R.id.viewQuietTimeDivider).visibility =
                        View.GONE
                    detailsFragment.requireView().findViewById<ConstraintLayout>(R.id.clQuietTime).visibility =
                        View.GONE
                }
                // Runs on both check and uncheck, after the views have been changed, so updateUI
                // sees the final visibility.
                detailsFragment.updateUI()
            }
            // Unlike autostart, this branch handles both states: checked shows the
            // battery-optimisation limits and the quiet-time block, unchecked hides them.
            2 -> {
                Timber.i("Battery Optimisation oncheck : " + isClicked)
                if (isClicked) {
                    // Turning battery optimisation on unchecks autostart, the mirror of the
                    // autostart branch.
                    detailsFragment.requireView().findViewById<AppCompatCheckBox>(R.id.tvAutostart).isChecked =
                        false
                    detailsFragment.requireView()
                        .findViewById<AppCompatTextView>(R.id.tvBatteryChargeThreshold).visibility = View.VISIBLE
                    detailsFragment.requireView()
                        .findViewById<LinearLayout>(R.id.llBatteryOptimisationLimits).visibility =
                        View.VISIBLE
                    detailsFragment.requireView().findViewById<LinearLayout>(R.id.llsb1).visibility =
                        View.VISIBLE
                    detailsFragment.requireView().findViewById<AppCompatTextView>(R.id.ivIndicator).visibility =
                        View.VISIBLE
                    detailsFragment.requireView().findViewById<View>(R.id.viewQuietTimeDivider).visibility =
                        View.VISIBLE
                    detailsFragment.requireView().findViewById<ConstraintLayout>(R.id.clQuietTime).visibility =
                        View.VISIBLE
                } else {
                    // The same six views shown in the checked branch are hidden here, so the two
                    // branches must be edited together.
                    detailsFragment.requireView()
                        .findViewById<AppCompatTextView>(R.id.tvBatteryChargeThreshold).visibility = View.GONE
                    detailsFragment.requireView()
                        .findViewById<LinearLayout>(R.id.llBatteryOptimisationLimits).visibility =
                        View.GONE
                    detailsFragment.requireView().findViewById<LinearLayout>(R.id.llsb1).visibility =
                        View.GONE
                    detailsFragment.requireView()
                        .findViewById<AppCompatTextView>(R.id.ivIndicator).visibility = View.GONE
                    detailsFragment.requireView().findViewById<View>(R.id.viewQuietTimeDivider).visibility =
                        View.GONE
                    detailsFragment.requireView().findViewById<ConstraintLayout>(R.id.clQuietTime).visibility =
                        View.GONE
                }
                // updateUI is called whichever way the box was toggled.
                detailsFragment.updateUI()
            }
            // Quiet time toggles its own schedule, critical-charge heading, limits and indicator,
            // and swaps the backgrounds of the quiet-time block and its divider.
            3 -> {
                Timber.i("Quiet Time Switch oncheck : " + isClicked)
                if (isClicked) {
                    // The backgrounds change only when the fragment has a context; the visibility
                    // changes below run either way.
                    detailsFragment.context?.let {
                        // When on, the quiet-time block gets the grey selector background and the
                        // divider turns transparent, so the block reads as one highlighted panel.
                        detailsFragment.requireView().findViewById<ConstraintLayout>(R.id.clQuietTime)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    detailsFragment.context!!,
                                    R.drawable.selector_login_edit_text_grey_background
                                )
                            )
                        detailsFragment.requireView().findViewById<View>(R.id.viewQuietTimeDivider)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    detailsFragment.context!!,
                                    R.color.transparent
                                )
                            )
                    }
                    detailsFragment.requireView().findViewById<LinearLayout>(R.id.llQuietTimeSchedule).visibility =
                        View.VISIBLE
                    detailsFragment.requireView()
                        .findViewById<AppCompatTextView>(R.id.tvCriticalChargeSettings).visibility =
                        View.VISIBLE
                    detailsFragment.requireView()
                        .findViewById<LinearLayout>(R.id.llQuietTimeLimits).visibility =
                        View.VISIBLE
                    detailsFragment.requireView().findViewById<LinearLayout>(R.id.llsb2).visibility =
                        View.VISIBLE
                    detailsFragment.requireView().findViewById<AppCompatTextView>(R.id.ivIndicatorQuietTime).visibility =
                        View.VISIBLE
                } else {
                    // When off, the block's background becomes transparent and the divider goes
                    // back to the black_12 colour.
                    detailsFragment.context?.let {
                        detailsFragment.requireView().findViewById<ConstraintLayout>(R.id.clQuietTime)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    detailsFragment.context!!,
                                    R.color.transparent
                                )
                            )
                        detailsFragment.requireView().findViewById<View>(R.id.viewQuietTimeDivider)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    detailsFragment.context!!,
                                    R.color.black_12
                                )
                            )
                    }
                    detailsFragment.requireView().findViewById<LinearLayout>(R.id.llQuietTimeSchedule).visibility =
                        View.GONE
                    detailsFragment.requireView()
                        .findViewById<AppCompatTextView>(R.id.tvCriticalChargeSettings).visibility =
                        View.GONE
                    detailsFragment.requireView().findViewById<LinearLayout>(R.id.llQuietTimeLimits).visibility =
                        View.GONE
                    detailsFragment.requireView().findViewById<LinearLayout>(R.id.llsb2).visibility =
                        View.GONE
                    detailsFragment.requireView().findViewById<AppCompatTextView>(R.id.ivIndicatorQuietTime).visibility =
                        View.GONE
                }
            }
        }

    }
}
