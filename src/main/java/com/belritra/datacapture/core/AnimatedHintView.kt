/*
 * Inflates a hint TextView into the given container and slides it in and out with two spring
 * animations, one on alpha and one on Y, while setHint sets its text, placement, text size and
 * colours from a NativeHintStyle. Most properties are lazy and read the view's measured height,
 * top margin or parent height only on first use, then keep that value. show and hide retarget the
 * same two springs. When the last style applied has animation turned off, both springs jump
 * straight to their end values.
 */
package com.belritra.datacapture.core

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.internal.module.ui.NativeHintFont
import com.belritra.datacapture.core.internal.module.ui.NativeHintStyle
import com.belritra.datacapture.core.internal.sdk.common.graphics.NativeColor
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp
import com.belritra.datacapture.core.ui.animation.DynamicAnimation
import com.belritra.datacapture.core.ui.animation.SpringAnimation
import com.belritra.datacapture.core.ui.animation.SpringForce

internal class AnimatedHintView(
    container: ViewGroup
) : HintView {
    /**
     * Inflated with attachToRoot false and then added to the container by hand, so the container
     * only gets the view when something first reads hintView.
     */
    val hintView by lazy {
        (LayoutInflater.from(container.context).inflate(
                R.layout.hint_view, container, false
        ) as TextView).also(container::addView)
    }

    /**
     * Resting Y just above the top edge: a 40 px tall hint gives -40. Read once, so if it is first
     * read before layout, the height is 0 and stays 0.
     */
    private val hiddenOffset: Float by lazy { -hintView.height.toFloat() }
    /**
     * Y target used by show, cached on first use, so margins that later calls to setHint set do
     * not change where show moves the view.
     */
    private val topMarginLazy: Float by lazy {
        ((hintView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0).toFloat()
    }
    /**
     * Cached parent height used by the center and bottom anchors in setHint.
     */
    private val parentHeight: Int by lazy { (hintView.parent as ViewGroup).height }

    /**
     * Copied from the style in setHint; false turns show and hide into instant jumps.
     */
    private var animatedIntoView = true

    /**
     * Damping ratio 1 is critically damped, so alpha settles at its target without overshoot,
     * starting from fully transparent.
     */
    private val alphaAnimation by lazy {
        hintView.let {
            SpringAnimation(
                hintView, DynamicAnimation.ALPHA
            ).also { animation ->
                animation.spring = SpringForce().apply {
                    dampingRatio = SPRING_FORCE_DAMPING_RATIO
                    stiffness = SPRING_FORCE_STIFFNESS
                }
                animation.setStartValue(ALPHA_ANIMATION_START_VALUE)
            }
        }
    }

    /**
     * Starts from the hidden offset, so the first show slides the hint down from above the top
     * edge.
     */
    private val positionAnimation by lazy {
        SpringAnimation(
            hintView, DynamicAnimation.Y
        ).also { animation ->
            animation.spring = SpringForce().apply {
                dampingRatio = SPRING_FORCE_DAMPING_RATIO
                stiffness = SPRING_FORCE_STIFFNESS
            }
            animation.setStartValue(hiddenOffset)
        }
    }

    override fun getView(): View = hintView

    override fun show() {
        // animateToFinalPosition starts each spring, or retargets it if it is still running, so
        // calling show during a hide reverses the motion smoothly.
        alphaAnimation.animateToFinalPosition(SHOW_ALPHA)
        positionAnimation.animateToFinalPosition(topMarginLazy)

        if (!animatedIntoView) {
            // skipToEnd is only called after the targets are set, so the jump lands on the new
            // values.
            alphaAnimation.skipToEnd()
            positionAnimation.skipToEnd()
        }
    }

    override fun hide(then: () -> Unit) {
        alphaAnimation.animateToFinalPosition(HIDE_ALPHA)

        val animation = positionAnimation
        animation.animateToFinalPosition(hiddenOffset)
        // The callback is tied to the Y spring ending; when animation is off, skipToEnd ends it at
        // once.
        animation.addEndListener(
            AnimationEndListener(animation) {
                then()
            }
        )

        if (!animatedIntoView) {
            alphaAnimation.skipToEnd()
            positionAnimation.skipToEnd()
        }
    }

    override fun setHint(text: String, style: NativeHintStyle) {
        hintView.text = text

        val anchor: Anchor = style.anchor
        val verticalOffset = style.verticalOffset.toInt()

        // Fresh params on each call, so rules added for an earlier anchor do not carry over.
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = 12.pxFromDp()
            rightMargin = 12.pxFromDp()

            // Top-row anchors keep this value, for example verticalOffset 10 plus 24 dp at 48 px
            // gives 58.
            topMargin = verticalOffset + 24.pxFromDp()
            when (anchor) {
                Anchor.TOP_LEFT -> addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                Anchor.TOP_CENTER -> addRule(
                    RelativeLayout.CENTER_HORIZONTAL
                )

                Anchor.TOP_RIGHT -> addRule(
                    RelativeLayout.ALIGN_PARENT_RIGHT
                )

                Anchor.CENTER_LEFT -> {
                    // Center anchors add half the free height: a parent of 1000 and a hint of 40
                    // add 480.
                    topMargin += ((parentHeight - hintView.height) / 2)
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }

                Anchor.CENTER -> {
                    topMargin += ((parentHeight - hintView.height) / 2)
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                }

                Anchor.CENTER_RIGHT -> {
                    topMargin += ((parentHeight - hintView.height) / 2)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }

                Anchor.BOTTOM_LEFT -> {
                    // Bottom anchors replace the margin, dropping verticalOffset and the 24 dp:
                    // 1000 - 40 gives 960.
                    topMargin = (parentHeight - hintView.height)
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }

                Anchor.BOTTOM_CENTER -> {
                    topMargin = (parentHeight - hintView.height)
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                }

                Anchor.BOTTOM_RIGHT -> {
                    topMargin = (parentHeight - hintView.height)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
            }
        }

        hintView.layoutParams = layoutParams

        // Every known font currently maps to the same text size.
        val textSize = when (style.font) {
            // This when covers every font and null, so adding a font makes it fail to compile
            // until it is handled here.
            NativeHintFont.BODY, NativeHintFont.FOOTNOTE, null -> 17f
        }
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)

        val textColor: NativeColor = style.textColor

        // Each NativeColor component is a float scaled to 0..255 by toAlpha before Color.argb
        // packs it.
        hintView.setTextColor(
            Color.argb(
                textColor.a.toAlpha(),
                textColor.r.toAlpha(),
                textColor.g.toAlpha(),
                textColor.b.toAlpha()
            )
        )

        val backgroundColor: NativeColor = style.backgroundColor

        hintView.setBackgroundColor(
            Color.argb(
                backgroundColor.a.toAlpha(),
                backgroundColor.r.toAlpha(),
                backgroundColor.g.toAlpha(),
                backgroundColor.b.toAlpha()
            )
        )

        animatedIntoView = style.isAnimatedIntoView
    }

    /**
     * Truncates instead of rounding, so 0.5 gives 127. Values outside 0..1 are not clamped.
     */
    private fun Float.toAlpha(): Int {
        return (255 * this).toInt()
    }

    companion object {
        private const val SHOW_ALPHA = 1f
        private const val HIDE_ALPHA = 0f
        private const val ALPHA_ANIMATION_START_VALUE = 0f
        private const val SPRING_FORCE_DAMPING_RATIO = 1f
        private const val SPRING_FORCE_STIFFNESS = 200f
    }
}
