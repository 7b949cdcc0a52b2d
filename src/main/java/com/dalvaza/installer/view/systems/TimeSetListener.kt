/*
 * Time-picker callback that writes the chosen hour and minute into the supplied Calendar, then
 * shows that time in the edit text in 12-hour form, so 14:05 appears as 02:05 PM.
 */
package com.dalvaza.installer.view.systems

import android.app.TimePickerDialog
import android.widget.TimePicker
import androidx.appcompat.widget.AppCompatEditText
import java.text.SimpleDateFormat
import java.util.Calendar

class TimeSetListener(
    private val cal: Calendar,
    private val editText: AppCompatEditText
) :
    TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(arg0: TimePicker?, i: Int, j: Int) {
        cal.set(Calendar.HOUR_OF_DAY, i)
        cal.set(Calendar.MINUTE, j)
        // The pattern hh prints hour 0 as 12, and the AM/PM text follows the default locale.
        val sdf = SimpleDateFormat("hh:mm a")
        editText.setText(sdf.format(cal.time))
    }
}
