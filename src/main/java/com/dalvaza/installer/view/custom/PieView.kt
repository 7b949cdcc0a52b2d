/*
 * Draws a square pie-chart progress indicator: a full circle in the inactive color, overlaid by a
 * wedge in the active color whose sweep follows completedPercentage. onMeasure sets the size that
 * onDraw reads from viewWidth and viewHeight. Assigning completedPercentage, from code or from XML
 * attributes, triggers a redraw.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.View.MeasureSpec.getSize

import com.dalvaza.installer.R

class PieView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet?, defStyleAttr: Int = -1,
) : View(context, attrs, defStyleAttr) {
    var completedPercentage = 0F
        set(value) {
            field = value
            invalidate()
        }
    private val paint: Paint = Paint()
    private val oval = RectF()
    private var activeColor = Color.parseColor("#13c333")
    private var inActiveColor = Color.parseColor("#33000000")
    private var viewHeight = 0F
    private var viewWidth = 0F

    init {
        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.ROUND
        paint.isAntiAlias = true
        paint.color = inActiveColor
        val array = context?.obtainStyledAttributes(attrs, R.styleable.PieView)
        if (array != null) {
            // Styleable indices: 1 = active color, 0 = inactive color, 2 = percentage
            activeColor = array.getColor(1, activeColor)
            inActiveColor = array.getColor(0, inActiveColor)
            completedPercentage = array.getFloat(2, completedPercentage)
        }
        // Releases the typed array after the three attributes have been read.
        array?.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The view is square after onMeasure, so the center x, the center y and the radius are all
        // half the diameter.
        val inActiveCircleRadius = viewWidth / 2
        val activeCircleRadius = viewHeight / 2
        //Draw Circle
        paint.color = inActiveColor
        canvas.drawCircle(inActiveCircleRadius, activeCircleRadius, activeCircleRadius, paint)
        //Draw Arc
        oval[0F, 0F, viewWidth] = viewHeight
        paint.color = activeColor
        // Maps 0–100 onto degrees; for example, 25 gives a 90° quarter wedge.
        val progressArc = completedPercentage * 3.6f
        // A start angle of 270° is the top of the circle, and the sweep runs clockwise.
        // useCenter=true closes the arc into a pie slice.
        canvas.drawArc(oval, 270F, progressArc, true, paint)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the smaller of the offered sizes to keep the view square; for example, 300×200
        // becomes 200×200.
        val diameter = getSize(widthMeasureSpec).coerceAtMost(getSize(heightMeasureSpec))
        viewWidth = diameter.toFloat()
        viewHeight = diameter.toFloat()
        setMeasuredDimension(diameter, diameter)
    }
}
