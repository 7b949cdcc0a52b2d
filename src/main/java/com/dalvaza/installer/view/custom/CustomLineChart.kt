/*
 * Draws a line chart that, on each draw, fills a translucent band of the content area between
 * neighbouring x-axis limit lines, taken in list order, and then lets the chart paint over it.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.github.mikephil.charting.charts.LineChart

class CustomLineChart : LineChart {

    private var zoneColor: Int = 0
    private lateinit var mXAxisZonePaint: Paint

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    init {
        zoneColor = Color.parseColor("#26000000")
    }

    /**
     * The paint gets only its fill style here; its color is set from zoneColor on every draw.
     */
    override fun init() {
        super.init()
        mXAxisZonePaint = Paint()
        mXAxisZonePaint.style = Paint.Style.FILL
    }


    override fun onDraw(canvas: Canvas) {
        // Shade the zone between each pair of consecutive x-axis limit lines
        val limitLines = xAxis.limitLines
        // Only values[0] is read back as a pixel x. With limits 10, 20 and 30 this gives the bands
        // 10–20 and 20–30, and fewer than two limits shade nothing.
        val values = FloatArray(2)
        var startX: Float? = null
        var endX = 0f
        var stopX: Float

        val n = limitLines.size
        for (i in 0 until n) {
            values[0] = limitLines[i].limit
            values[1] = endX
            mXAxisRenderer.transformer.pointValuesToPixel(values)
            mXAxisZonePaint.color = zoneColor

            if (startX != null) {
                stopX = values[0]
                val rectTop = mViewPortHandler.contentTop()
                val rectBottom = mViewPortHandler.contentBottom()
                canvas.drawRect(startX, rectTop, stopX, rectBottom, mXAxisZonePaint)
            }
            startX = values[0]
            endX = limitLines[i].limit
        }
        // Calling super last keeps the lines and axes on top of the bands.
        run {
            super.onDraw(canvas)
        }
    }
}
