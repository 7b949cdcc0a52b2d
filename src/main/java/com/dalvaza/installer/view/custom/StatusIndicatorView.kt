/*
 * Draws a small filled circle that blinks or fades through a sequence of timed periods, and shows
 * a steady circle in the attribute color when no pattern is set. The view is its own Runnable.
 * setIndicatorType cancels any pending post and calls run. run starts an alpha animation for the
 * current period, requests a redraw, advances the pattern and reposts itself, so the cycle
 * continues until the callbacks are removed. The animator writes viewAlpha, and onDraw reads it
 * together with the current period's color, state and animation.
 */
package com.dalvaza.installer.view.custom

import android.annotation.SuppressLint
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

class StatusIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs), Runnable {

    private val circlePaint = Paint()
    private var indicatorType: FlashPattern? = null
    var viewAlpha = 255

    init {
        initUI(attrs)
    }

    private fun initUI(attrs: AttributeSet?) {
        circlePaint.color = Color.RED
        circlePaint.isAntiAlias = true
        circlePaint.style = Paint.Style.FILL_AND_STROKE

        @SuppressLint("Recycle", "ResourceType")
        val typedArray = attrs?.let { context?.obtainStyledAttributes(it, R.styleable.StatusIndicatorView) }
        typedArray?.getColor(0, Color.RED)?.let {
            circlePaint.color = it
        }

        typedArray?.recycle()

        indicatorType?.let {
            removeCallbacks(this)
            run()
        }
    }

    /**
     * Fades viewAlpha from 0 to 255 for ALPHA_UP and from 255 to 0 for ALPHA_DOWN over the given
     * duration, redrawing on every frame. A null type or duration starts nothing and leaves
     * viewAlpha at its last value.
     */
    private fun updateAlphaAnimation(duration: Long?, type: AnimationStatus?) {
        if (type == null || duration == null)
            return

        val alphaKey = "PROPERTY_ALPHA"
        val alphaValueHolder =
            PropertyValuesHolder.ofInt(
                alphaKey,
                if (type == AnimationStatus.ALPHA_UP) 0 else 255,
                if (type == AnimationStatus.ALPHA_UP) 255 else 0
            )

        val runner = ValueAnimator()
        runner.setValues(alphaValueHolder)
        runner.duration = duration
        runner.addUpdateListener {
            viewAlpha = it.getAnimatedValue(alphaKey) as Int
            invalidate()
        }
        runner.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        indicatorType?.currentPeriod?.let {
            // The color must be set before the alpha because assigning a color also replaces the
            // paint's alpha. A period with state false and no animation draws nothing, which is
            // the off half of a blink.
            circlePaint.color = it.color
            circlePaint.alpha = if (it.animation != null) viewAlpha else 255
            if (it.animation != null) {
                canvas.drawCircle(
                    (canvas.width / 2.0).toFloat(),
                    (canvas.height / 2.0).toFloat(),
                    min(canvas.width, canvas.height).toFloat() / 2,
                    circlePaint
                )
            } else if (it.state) {
                canvas.drawCircle(
                    (canvas.width / 2.0).toFloat(),
                    (canvas.height / 2.0).toFloat(),
                    min(canvas.width, canvas.height).toFloat() / 2,
                    circlePaint
                )
            }
        } ?: kotlin.run {
            canvas.drawCircle(
                (canvas.width / 2.0).toFloat(),
                (canvas.height / 2.0).toFloat(),
                min(canvas.width, canvas.height).toFloat() / 2,
                circlePaint
            )
        }
    }

    /**
     * Ignores the parent's measure specs and always reports a 10dp by 10dp size, truncated to
     * whole pixels.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            Utility.dpToPx(10f).toInt(),
            Utility.dpToPx(10f).toInt()
        )
    }

    // Plays the current period, advances the pattern and schedules the next period.
    override fun run() {
        indicatorType?.let {
            it.currentPeriod.let { currentPeriod ->
                updateAlphaAnimation(currentPeriod.time, currentPeriod.animation)
            }
        }
        invalidate()
        // The index advances before the repost, so the delay is the time of the next period, not
        // the one just started. With periods of 500 and 200 ms, the first starts a 500 ms fade and
        // run is called again 200 ms later.
        indicatorType?.let {
            it.updatePeriod()
            indicatorType?.let {
                postDelayed(this, it.currentPeriod.time)
            }
        }
    }

    fun setIndicatorType(type: FlashPattern) {
        indicatorType = type
        // Removing pending callbacks first keeps a single repost chain; repeated calls would
        // otherwise stack loops and advance periods faster.
        removeCallbacks(this)
        run()
    }

    /**
     * The periods must be non-empty, because currentPeriod and updatePeriod both index the list
     * and an empty one throws IndexOutOfBoundsException.
     */
    class FlashPattern(private val periods: ArrayList<FlashPeriod>, repeat: Boolean, var detail: String?) {
        private var index = 0

        fun updatePeriod(): FlashPeriod {
            // Wraps to the first period after the last, so with three periods the index runs 0, 1,
            // 2, 0.
            index++
            if (index >= periods.size) index = 0
            return periods[index]
        }

        val currentPeriod: FlashPeriod
            get() = periods[index]

        data class FlashPeriod(
            val time: Long = 500,
            val state: Boolean = true,
            var color: Int = Color.RED,
            val animation: AnimationStatus? = null,
            val singleColorMode: Boolean = false
        )
    }

    enum class AnimationStatus {
        ALPHA_UP,
        ALPHA_DOWN
    }
}
