/*
 * Applies a time picked in a TimePickerDialog to a calendar shared with the caller. The new hour
 * and minute are written into that calendar, keeping its date. The text field then shows it in the
 * fragment's date-time format.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.dalvaza.installer.view.custom.CustomEditText
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * The calendar comes in as a Ref.ObjectRef, so this listener and its creator read and change the
 * same Calendar.
 */
class TimePickerSetListener(
    private val fragment: EditSystemDetailsFragment,
    private val calendar: Ref.ObjectRef<Calendar?>,
    private val textView: CustomEditText
) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        calendar.element?.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.element?.set(Calendar.MINUTE, minute)
        // The !! throws if the shared calendar is null; in that case the two set calls above were
        // skipped silently.
        textView.setText(fragment.dateTimeFormat.format(calendar.element!!.time))
    }
}
