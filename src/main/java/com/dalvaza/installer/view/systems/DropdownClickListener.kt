/*
 * Click handler that maps a fixed position from 0 to 7 to one dropdown on the generator
 * edit-details fragment and asks that fragment to show it. Each branch passes the same kind of
 * arguments to fragment.onClickForDropdown: a key string, the option list read from the fragment,
 * the fragment's current selection, the host activity, a localized title and an integer code,
 * which is passed through unchanged. The fragment therefore owns both the data and the dropdown
 * behaviour, and this class only chooses which pair to use.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dalvaza.installer.R

/**
 * The position is fixed at construction, so each clickable view needs its own instance with the
 * matching index.
 */
class DropdownClickListener(
    private val fragmentPosition: Int,
    private val activity: FragmentActivity,
    private val fragment: GeneratorEditDetailsFragment
) :
    View.OnClickListener {


    override fun onClick(arg0: View?) {
        // A null option list, or a position outside 0 to 7, throws NullPointerException when the
        // user clicks, not when the listener is built.
        when (fragmentPosition) {
            // Position 0 is the only branch that calls fragment.updateUI afterwards.
            0 -> {
                fragment.onClickForDropdown(
                    "gen_details_change_start_type",
                    fragment.startTypeData ?: throw NullPointerException(),
                    fragment.currentStartType,
                    activity,
                    fragment.getString(R.string.select_start_type),
                    7
                )
                // This runs straight after onClickForDropdown returns, so it sees whatever state
                // that call has left in the fragment.
                fragment.updateUI()
            }
            1 -> fragment.onClickForDropdown(
                "gen_details_change_day_in_a_week",
                fragment.dayData ?: throw NullPointerException(),
                fragment.currentDay,
                activity,
                fragment.getString(R.string.select_the_day),
                8
            )
            2 -> fragment.onClickForDropdown(
                "gen_details_change_duration",
                fragment.durationData ?: throw NullPointerException(),
                fragment.currentDuration,
                activity,
                fragment.getString(R.string.select_the_duration),
                9
            )
            3 -> fragment.onClickForDropdown(
                "gen_details_change_interval",
                fragment.intervalData ?: throw NullPointerException(),
                fragment.currentInterval,
                activity,
                fragment.getString(R.string.select_the_frequency),
                10
            )
            4 -> fragment.onClickForDropdown(
                "gen_details_change_cool_down",
                fragment.coolDownData ?: throw NullPointerException(),
                fragment.currentCoolDown,
                activity,
                fragment.getString(R.string.select_the_cool_down_period),
                11
            )
            // This branch reads the cool-down option list, coolDownData, but passes the warm-up
            // selection, currentWarmUp.
            5 -> fragment.onClickForDropdown(
                "gen_details_change_warm_up",
                fragment.coolDownData ?: throw NullPointerException(),
                fragment.currentWarmUp,
                activity,
                fragment.getString(R.string.select_the_warm_up_period),
                12
            )
            6 -> fragment.onClickForDropdown(
                "gen_details_change_manufacturer",
                fragment.manufacturerListData ?: throw NullPointerException(),
                fragment.currentManufacturer,
                activity,
                fragment.getString(R.string.select_the_manufacturer_name),
                14
            )
            7 -> fragment.onClickForDropdown(
                "gen_details_change_model",
                fragment.modelListData ?: throw NullPointerException(),
                fragment.currentModel,
                activity,
                fragment.getString(R.string.select_the_model),
                15
            )
            else -> throw NullPointerException()
        }
    }
}
