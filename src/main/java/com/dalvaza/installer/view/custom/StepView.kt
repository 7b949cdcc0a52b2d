/*
 * Draws one step of a vertical progress list: a ring in the top square of the view, filled or
 * labeled according to a three-value state, and a connector line down to the bottom edge unless
 * isEnd is set. Default sizes are converted from dp or sp to pixels at construction, and any XML
 * attributes then replace them. Every public property redraws the view when assigned. onDraw
 * recomputes the paint colors and widths from the properties on each pass, so the paints carry no
 * color between draws.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.UIUtils

class StepView(context: Context, attrs: AttributeSet?, defStyle: Int) : View(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, -1) {}
    private val TAG = "StepView"
    private var displayMetrics: DisplayMetrics
    private val paintOuterCircle = Paint()
    private val paintInnerCircle = Paint()
    private val paintLine = Paint()
    private val paintText = Paint()

    var state: State = State.PENDING
        /**
         * The setter is renamed on the JVM so that it does not clash with the explicit setState
         * method below, which compiles to the same setState(State) signature. Both routes end in
         * this setter and a redraw.
         */
        @JvmName("assignState") set(value) {
            field = value
            invalidate()
        }

    fun setState(value: State) {
        state = value
    }

    var text: String = ""
        /**
         * Renamed for the same signature clash with setText below.
         */
        @JvmName("assignText") set(value) {
            field = value
            invalidate()
        }

    fun setText(value: String) {
        text = value
    }

    /**
     * Like the properties after it, assigning this redraws the view; the colors reach the paints
     * only inside onDraw.
     */
    var textColor: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    var activeColor: Int = Color.BLUE
        set(value) {
            field = value
            invalidate()
        }

    var inActiveColor: Int = Color.GRAY
        set(value) {
            field = value
            invalidate()
        }

    var lineStrokeWidth: Float = 3f
        set(value) {
            field = value
            invalidate()
        }

    var viewTextSize: Float = 24f
        set(value) {
            field = value
            invalidate()
        }

    var innerCirclePadding: Float = 6f
        set(value) {
            field = value
            invalidate()
        }

    var linePaddingTop: Float = 5f
        set(value) {
            field = value
            invalidate()
        }

    var linePaddingBottom: Float = 5f
        set(value) {
            field = value
            invalidate()
        }

    var viewHeight: Float = 50f
        set(value) {
            field = value
            invalidate()
        }

    var isEnd: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    enum class State {
        COMPLETE,
        IN_PROGRESS,
        PENDING
    }

    init {
        // Defaults are scaled with the system display metrics, not the context's resources.
        // viewHeight and lineStrokeWidth use dp, while text size, inner padding and line paddings
        // use sp, so these also follow the font scale.
        displayMetrics = Resources.getSystem().displayMetrics

        viewHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, viewHeight, displayMetrics)
        viewTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, viewTextSize, displayMetrics)
        lineStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineStrokeWidth, displayMetrics)
        innerCirclePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, innerCirclePadding, displayMetrics)
        linePaddingTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, linePaddingTop, displayMetrics)
        linePaddingBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, linePaddingBottom, displayMetrics)

        // The colors set on these paints are replaced on every draw; only the style, cap,
        // antialiasing and typeface carry over.
        paintOuterCircle.apply {
            color = activeColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }

        paintInnerCircle.apply {
            color = activeColor
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }

        paintLine.apply {
            color = activeColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }

        paintText.apply {
            color = textColor
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            typeface = Typeface.SANS_SERIF
        }

        var typedArray = context?.obtainStyledAttributes(attrs, R.styleable.StepView)

        typedArray?.let {
            // The state attribute is an index into State in declaration order (0 COMPLETE, 1
            // IN_PROGRESS, 2 PENDING) and defaults to PENDING. A value outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            state = State.values()[it.getInt(R.styleable.StepView_state, state.ordinal)]
            text = it.getString(R.styleable.StepView_text) ?: text
            textColor = it.getColor(R.styleable.StepView_textColor, textColor)
            activeColor = it.getColor(R.styleable.StepView_activeColor, activeColor)
            inActiveColor = it.getColor(R.styleable.StepView_inActiveColor, inActiveColor)
            isEnd = it.getBoolean(R.styleable.StepView_isEnd, isEnd)
            // Dimensions read from attributes are already in pixels, so they replace the converted
            // defaults without further scaling.
            lineStrokeWidth = it.getDimension(R.styleable.StepView_lineStrokeWidth, lineStrokeWidth)
            viewTextSize = it.getDimension(R.styleable.StepView_viewTextSize, viewTextSize)
            innerCirclePadding = it.getDimension(R.styleable.StepView_innerCirclePadding, innerCirclePadding)
            // linePadding sets both sides; the specific attributes below override it
            linePaddingTop = it.getDimension(R.styleable.StepView_linePadding, linePaddingTop)
            linePaddingBottom = it.getDimension(R.styleable.StepView_linePadding, linePaddingBottom)
            linePaddingTop = it.getDimension(R.styleable.StepView_linePaddingTop, linePaddingTop)
            linePaddingBottom = it.getDimension(R.styleable.StepView_linePaddingBottom, linePaddingBottom)
        }

        typedArray?.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Both center coordinates come from the width, so the ring sits in the top width-by-width
        // square however tall the view is. The width is halved as an Int first, so a width of 101
        // gives 50.
        val x = (width / 2).toFloat()
        val y = (width / 2).toFloat()
        // The ring radius leaves one stroke width of margin, and the dot is smaller again by the
        // inner padding. For example, width 100, stroke 3 and padding 6 give a center of 50, a
        // ring radius of 47 and a dot radius of 41.
        val defaultStroke = x - lineStrokeWidth
        val innerRadius = (x - innerCirclePadding) - lineStrokeWidth

        paintOuterCircle.strokeWidth = lineStrokeWidth
        paintLine.strokeWidth = lineStrokeWidth
        paintText.textSize = viewTextSize

        if (state == State.PENDING) {
            paintOuterCircle.color = inActiveColor
            paintInnerCircle.color = inActiveColor
            paintLine.color = inActiveColor
            paintText.color = ContextCompat.getColor(context, R.color.greyish_brown)
        } else {
            paintOuterCircle.color = activeColor
            paintInnerCircle.color = activeColor
            paintLine.color = activeColor
            paintText.color = ContextCompat.getColor(context, R.color.white)
        }

        // An in-progress step draws its label with no filled background, so the text takes the
        // active color instead of white.
        if (state == State.IN_PROGRESS) {
            paintText.color = activeColor
        }

        canvas.drawCircle(x, y, defaultStroke, paintOuterCircle)

        val xyPair = UIUtils.getTextXY(text, x, y, paintText)

        when (state) {
            State.COMPLETE -> {
                if (text.isEmpty()) {
                    canvas.drawCircle(x, y, innerRadius, paintInnerCircle)
                } else {
                    // With a label, a completed step fills the whole ring radius and draws the
                    // white text over it.
                    canvas.drawCircle(x, y, defaultStroke, paintInnerCircle)
                    canvas.drawText(text, xyPair.x.toFloat(), xyPair.y.toFloat(), paintText)
                }
            }
            State.IN_PROGRESS -> {
                if (text.isEmpty()) {
                    canvas.drawCircle(x, y, innerRadius, paintInnerCircle)
                } else {
                    canvas.drawText(text, xyPair.x.toFloat(), xyPair.y.toFloat(), paintText)
                }
                // This color change only affects the connector drawn afterwards, so the line
                // leaving an in-progress step looks pending.
                paintLine.color = inActiveColor
            }
            State.PENDING -> {
                if (text.isEmpty()) {
                    canvas.drawCircle(x, y, innerRadius, paintInnerCircle)
                } else {
                    canvas.drawText(text, xyPair.x.toFloat(), xyPair.y.toFloat(), paintText)
                }
            }
        }
        // Connector line from below the circle to the bottom of the view
        if (!isEnd) {
            // The line starts below the ring at two stroke widths plus the ring diameter plus the
            // top padding. For the example sizes with a top padding of 5 this is 6 + 94 + 5 = 105
            // px. It ends linePaddingBottom above the canvas bottom.
            canvas.drawLine(x, lineStrokeWidth * 2f + defaultStroke * 2f + linePaddingTop, x, canvas.height - linePaddingBottom, paintLine)
        }
    }
}
