/*
 * Draws five evenly stepped circles, filling the first strength of them with activeColor and the
 * rest with inActiveColor. onMeasure takes the offered width and derives a height of 0.8 of one
 * fifth of it. onDraw sizes and places the circles from viewWith and viewHeight, and changing
 * strength redraws at once.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.dalvaza.installer.R

class StateIndicatorView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr) {

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, -1)

    var strength: Int = 0
        /**
         * Renamed on the JVM so that the explicit setStrength below can exist without a signature
         * clash; each assignment triggers a redraw.
         */
        @JvmName("assignStrength") set(value) {
            field = value
            invalidate()
        }

    fun setStrength(value: Int) {
        strength = value
    }

    val paint = Paint()
    var activeColor: Int = Color.parseColor("#13c333")
    var inActiveColor: Int = Color.parseColor("#33000000")
    var viewWith: Float = 0f
    var viewHeight: Float = 0f

    init {
        val displayMetrics = Resources.getSystem().displayMetrics

        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.ROUND
        paint.isAntiAlias = true

        viewWith = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            60f,
            displayMetrics
        )

        viewHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            30f,
            displayMetrics
        )

        // Reads the first two attributes of the StateIndicatorView styleable as overrides for the
        // two colours, then recycles the typed array.
        context?.obtainStyledAttributes(attrs, R.styleable.StateIndicatorView)?.apply {
            activeColor = getColor(0, activeColor)
            inActiveColor = getColor(
                1,
                inActiveColor
            )
        }.also {
            it?.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val allowedCirclesCount = 5

        val circleWithAndSpacing = viewWith / allowedCirclesCount
        // Example: viewWith 100 gives a 20 slot and a radius of 10 - 3 = 7; centres then step by
        // 21 to 7, 28, 49, 70 and 91, so the last circle ends at 98.
        val circleRadius = circleWithAndSpacing / 2 - (circleWithAndSpacing * 0.3 / 2).toFloat()
        var circleXOrigin = 0f + circleRadius

        for (i in 0 until allowedCirclesCount) {
            paint.color = if (i < strength) activeColor else inActiveColor

            val xPos = circleXOrigin
            val yPos = viewHeight / 2
            canvas.drawCircle(xPos, yPos, circleRadius, paint)

            circleXOrigin += circleRadius * 3
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        viewWith = width.toFloat()
        // A width of 100 yields a height of 16, enough for the 14-pixel diameter computed in
        // onDraw.
        viewHeight = ((viewWith / 5) * 0.8f)

        setMeasuredDimension(viewWith.toInt(), viewHeight.toInt())
    }
}
