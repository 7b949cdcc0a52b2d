/*
 * Draws a four-bar signal meter in which the bars rise in quarter steps of the view's height. The
 * first signalLevel bars use the active colour and the rest use the inactive one. The two colours
 * and the starting level come from the NetworkSignalView styled attributes. Assigning signalLevel
 * redraws the view. The view's height is always 0.8 times the width it is given.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.dalvaza.installer.R

class NetworkSignalView : View {

    private var viewHeight = 0f
    private var viewWidth = 0f
    private var activeColor = Color.parseColor("#f37321")
    private var inActiveColor = Color.parseColor("#33000000")

    var signalLevel: Int = 4
        /**
         * The setter is renamed so that it does not clash with setSignalLevel on the JVM. Each
         * assignment calls invalidate, so the bars repaint.
         */
        @JvmName("assignSignalLevel") set(value) {
            field = value
            invalidate()
        }

    fun setSignalLevel(value: Int) {
        signalLevel = value
    }

    private val paint = Paint()

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val metrics = Resources.getSystem().displayMetrics
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeCap = Paint.Cap.SQUARE
        paint.isAntiAlias = true
        // This colour is only an initial value, because onDraw sets the paint colour again for
        // every bar.
        paint.color = activeColor
        val attributes = context?.obtainStyledAttributes(attrs, R.styleable.NetworkSignalView)
        attributes?.let {
            // Indexes 0, 1 and 2 are positions within the NetworkSignalView styleable array, and
            // each call falls back to the field's current default.
            activeColor = it.getColor(0, activeColor)
            inActiveColor = it.getColor(1, inActiveColor)
            signalLevel = it.getInt(2, signalLevel)
        }
        attributes?.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val maxCount = 4
        // The bars share 65% of the width and the three gaps share 35%. For example, a width of
        // 100 gives bars of 16.25 and gaps of about 11.67, which together fill exactly 100.
        val barWidth = (viewWidth * 0.65f) / maxCount
        val spacing = (viewWidth * 0.35f) / (maxCount - 1)

        var x = 0f
        // The first bar's top starts three quarters of the way down, and each later bar rises by a
        // quarter. A height of 80 gives tops at 60, 40, 20 and 0, so the last bar is full height.
        var y = viewHeight - (viewHeight / maxCount)
        for (i in 0 until maxCount) {
            Log.e("RANGE", "$x $y")
            // A level of 0 or below leaves every bar inactive, and a level of 4 or more makes
            // every bar active.
            paint.color = if (i < signalLevel) activeColor else inActiveColor
            canvas.drawRect(x, y, x + barWidth, viewHeight, paint)
            x += (barWidth + spacing)
            y -= viewHeight / maxCount
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height measure spec is ignored, and the height is always derived from the width.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        viewHeight = viewWidth * 0.8f
        setMeasuredDimension(viewWidth.toInt(), viewHeight.toInt())
    }
}
