/*
 * Routes taps on a season row's edit icons to TimeOfUseListener.onChange, passing the tapped
 * TouSeasonItem and either its weekday Day (kind 0) or its weekend Day (kind 1).
 */
package com.dalvaza.installer.view.adapter

import android.view.View
import com.dalvaza.installer.utils.Constants.TouSeasonItem
import com.dalvaza.installer.view.adapter.TimeUseAdapter.TimeOfUseListener

class DayEditClickListener(
    private val kind: Int,
    private val listener: TimeOfUseListener?
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // weekdays
            0 -> {
                // TimeUseAdapter.onBindViewHolder sets this tag. A tag that is not a
                // TouSeasonItem, null included, makes the cast throw.
                val item: TouSeasonItem = view.tag as TouSeasonItem
                listener?.onChange(view, item, item.weekdays, item.adapterPosition)
            }
            // weekend
            1 -> {
                val item: TouSeasonItem = view.tag as TouSeasonItem
                listener?.onChange(view, item, item.weekend, item.adapterPosition)
            }
            else -> {
                throw NullPointerException()
            }
        }
    }

}
