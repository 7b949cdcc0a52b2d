/*
 * Draws a row of numbered step circles joined by connector lines. Steps up to currentStep get
 * filled circles and active colours; later steps get outlined circles and inactive colours. Sizes
 * are first set in init from whole-screen display metrics and styled attributes. onMeasure then
 * replaces the width with the measured one and recomputes the gap between circles, and onDraw uses
 * that gap to place every circle and line. Setting currentStep or isAtHalf redraws the view, while
 * the colour and size fields are only read on the next draw.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.UIUtils

class HorizontalStepView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr) {
    var viewWidth = 0f
    /**
     * Height in pixels, used when the measure spec gives a height of zero; onMeasure replaces it
     * with any positive measured height.
     */
    var viewHeight = 150f
    /**
     * Circle diameter, given in dp here and converted to pixels in init, so any later assignment
     * is taken as pixels.
     */
    var minWidth = 36f
    var paint: Paint = Paint()
    var paintText: Paint = Paint()
    var noOfSteps = 6
    var currentStep = -1
        /**
         * Steps are numbered from 1, so any value of zero or less is stored as -1 and leaves every
         * step inactive; e.g. 3 fills steps 1 to 3 and outlines 4 to 6. The setter's JVM name is
         * changed so it does not clash with setCurrentStep below.
         */
        @JvmName("assignCurrentStep") set(value) {
            if (value <= 0) {
                field = -1
            } else {
                field = value
            }
            invalidate()
        }

    fun setCurrentStep(value: Int) {
        currentStep = value
    }

    /**
     * When true, each connector switches to the next step's colour at its midpoint; when false,
     * the switch happens at the far end of the gap.
     */
    var isAtHalf = true
        set(value) {
            field = value
            invalidate()
        }
    var activeTextColor = Color.WHITE
    var inactiveTextColor = Color.parseColor("#4a4a4a")
    var viewTextSize = 16.0f
    var activeColor = Color.parseColor("#13c333")
    var inActiveColor = Color.parseColor("#33757575")
    /**
     * Whole-screen metrics from the system resources, used for unit conversion and for the
     * two-step layout, which is positioned by screen width.
     */
    private val displayMetrics = Resources.getSystem().displayMetrics

    /**
     * Gap in pixels between neighbouring circles, which each connector line spans.
     */
    private var lineWidth = 0F
    /**
     * Top offset set in onMeasure that centres the circles vertically.
     */
    private var verticalPadding = 0F

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, -1)

    init {
        // Called here with the default step count and again in initFromAttributes once the styled
        // count is known.
        setViewWidthBasedOnSteps()
        minWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            minWidth,
            displayMetrics
        )
        viewTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            viewTextSize,
            displayMetrics
        )
        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = 5F
        paint.isAntiAlias = true

        paintText.color = activeTextColor
        paintText.style = Paint.Style.FILL
        paintText.strokeCap = Paint.Cap.ROUND
        paintText.isAntiAlias = true
        paintText.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD))
        paintText.textSize = viewTextSize
        // Runs last so styled colours and the step count replace the defaults above.
        initFromAttributes(context, attrs)
    }

    private fun getFillStyle(stepNo: Int): Paint.Style {
        if (stepNo <= currentStep)
            return Paint.Style.FILL
        return Paint.Style.STROKE
    }

    private fun getPaintColor(stepNo: Int): Int {
        if (stepNo <= currentStep)
            return activeColor
        return inActiveColor
    }

    private fun getTextPaintColor(stepNo: Int): Int {
        if (stepNo <= currentStep)
            return activeTextColor
        return inactiveTextColor
    }

    private fun initFromAttributes(context: Context?, attrs: AttributeSet?) {
        // Attributes are read by index into R.styleable.HorizontalStepView, each falling back to
        // the current field value when absent.
        val styled = context?.obtainStyledAttributes(attrs, R.styleable.HorizontalStepView)
        styled?.let {
            activeColor = it.getColor(4, activeColor)
            inActiveColor =
                it.getColor(5, inActiveColor)
            activeTextColor =
                it.getColor(0, activeTextColor)
            inactiveTextColor =
                it.getColor(1, inactiveTextColor)
            noOfSteps = it.getInt(3, noOfSteps)
        }
        styled?.recycle()
        setViewWidthBasedOnSteps()
        // With 6 steps, a 1000 px width and 72 px circles, this gives (1000 - 432) / 5 = 113.6 px
        // per gap; onMeasure recomputes it for every step count except two.
        val horizontalPadding = this.minWidth * noOfSteps
        lineWidth = (viewWidth - horizontalPadding) / (noOfSteps - 1)
    }

    private fun setViewWidthBasedOnSteps() {
        // Two steps take half the screen width; other counts take the screen width minus
        // horizontal padding.
        viewWidth = if (noOfSteps == 2) {
            (displayMetrics.widthPixels * .5).toFloat()
        } else {
            (displayMetrics.widthPixels - paddingRight).toFloat() - paddingLeft
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        for (i in 1..noOfSteps) {
            // Colour and style are set at the start of each step because the connector drawing
            // below leaves paint holding the next step's colour.
            paint.color = getPaintColor(i)
            paint.style = getFillStyle(i)
            val radius = minWidth / 2F

            val leftPadding: Float
            val cx: Float
            val cy: Float
            if (noOfSteps == 2) {
                // Two steps start a quarter of the screen in; on a 1080 px screen with 72 px
                // circles and a 396 px gap, the centres land at 306 and 774, so the row ends at
                // 810 and is centred.
                leftPadding = (displayMetrics.widthPixels * .25).toFloat()

                cx =
                    (minWidth * (i - 1) + leftPadding) + (lineWidth * (i - 1)) + (radius)
                cy = (verticalPadding + (radius))
                canvas.drawCircle(cx, cy, radius, paint)
            } else {
                leftPadding = paddingLeft.toFloat()
                // Each circle sits one diameter plus one gap right of the previous; e.g. step 2
                // with no padding, 72 px circles and 113.6 px gaps centres at 72 + 113.6 + 36 =
                // 221.6.
                cx = (minWidth * (i - 1) + leftPadding) + (lineWidth * (i - 1)) + (radius)
                cy = (verticalPadding + (radius))
                canvas.drawCircle(cx, cy, radius, paint)
            }

            paintText.color = getTextPaintColor(i)
            // UIUtils.getTextXY gives the text origin for the step number from the circle centre.
            val point = UIUtils.getTextXY("$i", cx, cy, paintText)

            canvas.drawText("$i", point.x.toFloat(), point.y.toFloat(), paintText)

            if (i != noOfSteps) {
                // Leaves a 5 dp space between each circle edge and its connector.
                val offset = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5F,
                    displayMetrics
                )
                val startX = cx + radius + offset
                val stopX = (startX - offset) + lineWidth - offset
                // The part before breakPoint uses this step's colour and the rest the next step's
                // colour.
                val breakPoint =
                    if (!isAtHalf) (startX - offset) + lineWidth else (startX - offset) + (lineWidth / 2)
                canvas.drawLine(
                    startX, cy, breakPoint, cy, paint
                )
                paint.color = getPaintColor(i + 1)
                canvas.drawLine(
                    breakPoint, cy, stopX, cy, paint
                )
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Spec sizes are used whatever the measure mode.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        val defaultWidth = width.toFloat()
        // viewWidth is overwritten with the measured width, and lineWidth is recomputed from it
        // (the two-step layout keeps its screen-based spacing).
        viewWidth = defaultWidth
        if (noOfSteps != 2) {
            lineWidth = (viewWidth - paddingLeft - paddingRight - this.minWidth * noOfSteps) / (noOfSteps - 1)
        }
        if (height > 0) viewHeight = height.toFloat()
        // E.g. the default 150 px height and 72 px circles give (150 - 72) / 2 = 39 px above and
        // below.
        verticalPadding = (viewHeight - this.minWidth) / (2)
        setMeasuredDimension(defaultWidth.toInt(), viewHeight.toInt())
    }
}
