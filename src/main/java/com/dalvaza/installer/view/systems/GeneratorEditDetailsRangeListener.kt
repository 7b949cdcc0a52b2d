/*
 * Copies a range seekbar's two thumb positions into the generator edit fragment as integer start
 * and stop state-of-charge values, then lets the fragment refresh the matching limits.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener

class GeneratorEditDetailsRangeListener(
    val classType: Int,
    val detailsFragment: GeneratorEditDetailsFragment
) : OnRangeSeekbarChangeListener {

    /**
     * classType 0 feeds the battery-optimisation limits and 1 the quiet-time limits; other values
     * ignore changes, and toInt truncates fractional values.
     */
    override fun valueChanged(minValue: Number, maxValue: Number) {
        when (classType) {
            0 -> {
                detailsFragment.startSoc =  minValue.toInt()
                detailsFragment.stopSoc =  maxValue.toInt()
                detailsFragment.batteryOptimisationLimits()
            }
            1 -> {
                detailsFragment.startSocQuietTime =  minValue.toInt()
                detailsFragment.stopSocQuietTime =  maxValue.toInt()
                detailsFragment.quietTimeLimits()
            }
        }
    }
}
