/*
 * Draws a dimming layer over its children with a rounded hole cut over each given rectangle. The
 * layer is rendered once into an off-screen bitmap the size of the view and reused on every draw.
 * onLayout drops that bitmap so the next draw rebuilds it at the new size. setRect invalidates the
 * view to request a draw.
 */
package com.dalvaza.installer.view.coachmark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R

class CoachMarkOverlayRoundedView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    private var windowFrame: Bitmap? = null
    private var mRects: List<RectF>? = null

    init {
        init(context)
    }


    private fun init(context: Context) {
    }

    private fun createWindowFrame() {
        // With no rectangles set, no bitmap is made, so dispatchDraw tries again on every frame
        // until setRect is called.
        if (mRects != null) {
            windowFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            if (windowFrame != null) {
                val osCanvas = Canvas(windowFrame!!)
                val outerRectangle = RectF(0f, 0f, width.toFloat(), height.toFloat())


                val outerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                val color = ContextCompat.getColor(context, R.color.black_20)
                outerPaint.color = color
                // Alpha 200 replaces the color resource's own alpha, making the layer about 78%
                // opaque (200 of 255).
                outerPaint.alpha = 200

                osCanvas.drawRect(outerRectangle, outerPaint)

                val eraserPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                eraserPaint.color = 0
                // SRC_OUT keeps the source only where the destination is empty. With a fully
                // transparent source, every pixel a shape covers becomes transparent, punching a
                // hole through the dim layer.
                eraserPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)

                mRects?.let {
                    for (rect in it) {
                        // Corner radius of 80 pixels on both axes. The rectangles are taken in
                        // this view's own coordinates.
                        osCanvas.drawRoundRect(rect, 80f, 80f, eraserPaint)
                    }
                }
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {

        if (windowFrame == null) {
            createWindowFrame()
        }

        if (windowFrame != null) {
            canvas.drawBitmap(windowFrame!!, 0f, 0f, null)
        }

        // Children are drawn after the bitmap, so they sit on top of the dimming.
        super.dispatchDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        windowFrame = null
    }

    fun setRect(rect: List<RectF>) {
        mRects = rect
        invalidate()
    }
}
