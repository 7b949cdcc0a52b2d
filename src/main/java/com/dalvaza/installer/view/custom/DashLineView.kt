/*
 * Draws a dashed vertical line down the horizontal centre of the view, spanning its full height.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

class DashLineView : View {
    private val mPaint = Paint()
    private val pathDashLine = Path()

    /**
     * Delegates to the three-argument constructor, which already applies the color, so updatePaint
     * runs twice on this path.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, -1) {
        updatePaint(context)
    }

     constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Red is kept only when context is null, because otherwise updatePaint replaces it.
        mPaint.color = Color.RED;
        mPaint.style = Paint.Style.STROKE;
        mPaint.isAntiAlias = true;
        mPaint.strokeWidth = Utility.dpToPx(1f);
        // Dashes and gaps are each 4 pixels long, starting at phase 0.
        mPaint.pathEffect = DashPathEffect(floatArrayOf(4f, 4f), 0f);
         updatePaint(context)
    }

    override fun onDraw(canvas: Canvas) {
        // The path is rebuilt on each draw so that size changes are picked up.
        pathDashLine.reset();
        pathDashLine.moveTo(width.toFloat()/2, 0f);
        pathDashLine.lineTo(width/2f, height.toFloat());
        canvas.drawPath(pathDashLine, mPaint);
    }

    private fun updatePaint(context: Context?) {
        context?.let {
            mPaint.color = ContextCompat.getColor(it, R.color.brown_grey)
        }
    }
}
