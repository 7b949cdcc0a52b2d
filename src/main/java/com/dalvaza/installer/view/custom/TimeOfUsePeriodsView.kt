/*
 * Inflates the time-of-use rates section once at construction and adds it as the only child of
 * this LinearLayout, which the two-argument constructor lets XML create.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.dalvaza.installer.R

class TimeOfUsePeriodsView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        addLayout(context)
    }

    private fun addLayout(context: Context) {
        val layoutInflater = LayoutInflater.from(context)

        val view = layoutInflater.inflate(R.layout.rates_schedule_time_of_use_section, null, false)

        addView(view)
    }
}
