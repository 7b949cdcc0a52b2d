/*
 * Draws a Wi-Fi style signal icon: a filled dot at the bottom centre and three concentric
 * 80-degree arcs above it. signalLevel decides whether each part is drawn in the active or
 * inactive color. Colors and the starting level can come from XML attributes. Each draw rebuilds
 * two paths, one per color, from the size stored by onMeasure.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.dalvaza.installer.R
import timber.log.Timber

class WifiSignalView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet?, defStyle: Int = -1
) : View(
    context, attrs, defStyle
) {
    /**
     * Expected 0..4 (the dot, then three arcs); values of 0 or below grey the dot, and the setter
     * redraws at once.
     */
    var signalLevel = 0
        /**
         * Renamed on the JVM so the generated setter does not clash with the explicit
         * setSignalLevel below.
         */
        @JvmName("assignSignalLevel") set(value) {
            field = value
            invalidate()
        }

    fun setSignalLevel(value: Int) {
        signalLevel = value
    }

    private val paint = Paint()
    private val oval = RectF()
    private val activePath = Path()
    private val inActivePath = Path()
    private var viewHeight = 0f
    private var viewWidth = 0f
    private var activeColor = Color.parseColor("#f37321")
    private var inActiveColor = Color.parseColor("#33000000")

    init {
        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.ROUND
        paint.isAntiAlias = true
        paint.color = activeColor
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.WifiSignalView)
        if (typedArray != null) {
            // Indices 0, 1 and 2 are the positions of these attributes within the WifiSignalView
            // styleable.
            activeColor = typedArray.getColor(0, activeColor)
            inActiveColor = typedArray.getColor(1, inActiveColor)
            signalLevel = typedArray.getInt(2, signalLevel)
        }
        typedArray?.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Paths are reset on each draw so arcs do not pile up across frames.
        activePath.reset()
        inActivePath.reset()
        // Sizes follow height: with height 80, radius is about 9.33, the dot radius is 6.5 and the
        // dot centre sits 6.5 above the bottom.
        val radius = viewHeight * 0.35f / 3f
        val strokeWidth = viewHeight * 0.65f / 4f / 2.0f
        val centreX = viewWidth / 2.0f
        val centreY = viewHeight - strokeWidth
        Timber.i(
            "WIFIcx " + centreX + " cy " + centreY + " radius " + strokeWidth
                + " " + viewHeight + " " + viewWidth
        )
        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = if (signalLevel <= 0) inActiveColor else activeColor
        canvas.drawCircle(centreX, centreY, strokeWidth, paint)
        paint.style = Paint.Style.STROKE
        // Arcs are stroked twice the dot radius wide, so with height 80 each arc is 13 wide.
        paint.strokeWidth = strokeWidth * 2
        // Three arcs around the dot; arc i is active once the level reaches i + 1
        for (i in 1..3) {
            // Arc radii step by radius plus a full stroke width: with height 80 they are about
            // 22.3, 44.7 and 67.
            val r = (radius + strokeWidth * 2) * i
            oval[centreX - r, centreY - r, centreX + r] = centreY + r
            // Start 230 and sweep 80 centre each arc on 270 degrees, straight up. forceMoveTo true
            // starts each arc as its own contour, so no line joins them. Level 2 lights only the
            // first arc.
            if (i + 1 <= signalLevel) activePath.arcTo(oval, 230f, 80f, true)
            else inActivePath.arcTo(oval, 230f, 80f, true)
        }
        paint.color = activeColor
        canvas.drawPath(activePath, paint)
        paint.color = inActiveColor
        canvas.drawPath(inActivePath, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        // The height spec is ignored and height is always 0.8 of the given width, so width 100
        // gives height 80.
        viewHeight = viewWidth * 0.8f
        setMeasuredDimension(viewWidth.toInt(), viewHeight.toInt())
    }
}
