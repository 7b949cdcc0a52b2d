package com.dalvaza.installer.view.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.dalvaza.installer.model.data.Day

/**
 * One day of a time-of-use schedule as a horizontal bar over 24 hours: each period runs from its
 * start minute to the next period's start (the last one to midnight); peak periods are drawn in
 * orange, filler (off-peak) periods in grey.
 */
class DayPeriodsChart @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val peakColor = Color.parseColor("#f37321")
    private val fillerColor = Color.parseColor("#33000000")
    private var day: Day? = null

    fun update(day: Day?, redraw: Boolean) {
        this.day = day
        if (redraw) invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val minuteWidth = width / MINUTES_PER_DAY.toFloat()
        paint.color = fillerColor
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        val periods = day?.periods?.sortedBy { it.start } ?: return
        periods.forEachIndexed { index, period ->
            val end = periods.getOrNull(index + 1)?.start ?: MINUTES_PER_DAY
            paint.color = if (period.isFiller()) fillerColor else peakColor
            canvas.drawRect(period.start * minuteWidth, 0f, end * minuteWidth, height.toFloat(), paint)
        }
    }

    companion object {
        private const val MINUTES_PER_DAY = 24 * 60
    }
}
