/*
 * Completes the base diagram by drawing the left-to-centre hop and three text labels. onDraw runs
 * the base drawing first, then recolours the shared linePaint from stateLeftToCenter and layers
 * the hop and labels on top.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R

class HemStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
    GatewayStatusView(context, attrs, defStyleAttr) {

    private val textPaint = Paint()
    private val textMargin by lazy{ resources.getDimension(R.dimen.dim_8) }
    private val textBound by lazy { Rect() }

    init {
        textPaint.color = ContextCompat.getColor(context,R.color.greyish_brown_80)
        textPaint.textSize = resources.getDimension(R.dimen.text_12)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Same mapping as the right hop: null error, true success, false failure, and the badge
        // below follows the same three states.
        linePaint.color = when (stateLeftToCenter) {
            null -> errorColor
            true -> successColor
            else -> failureColor
        }

        // Runs from the left icon's right edge to the centre icon's left edge, at the centre
        // icon's mid-height.
        canvas.connectionLine(
            leftPaddingOffSet + bmpLeft.width,
            centerTopOffset + (bmpCenterConnected.height / 2),
            viewWidth / 2 - bmpCenterConnected.width / 2,
            centerTopOffset + (bmpCenterConnected.height / 2),
            linePaint,
            when (stateLeftToCenter) {
                true -> bmpSuccess
                false -> bmpFailure
                else -> bmpError
            }
        )


        // Label baselines sit textMargin above the top of their icons.
        val envoyY = centerTopOffset + (bmpCenterConnected.height / 2 - bmpLeft.height / 2) - textMargin
        canvas.drawText(context.getString(R.string.envoy), textMargin, envoyY, textPaint)

        val cloudY = centerTopOffset +(bmpCenterConnected.height / 2 - bmpRight.height / 2) - textMargin
        val labelCloud = context.getString(R.string.cloud)
        textPaint.getTextBounds(labelCloud,0,labelCloud.length, textBound)
        // Right-aligns the label; if it would start right of the icon column's left edge, it is
        // centred over that column instead, e.g. width 1000, padding 50, icon 100, margin 20, text
        // 60 gives 920 > 850, so 870.
        var cloudX = viewWidth - textBound.width() - textMargin
        if(cloudX > viewWidth - leftPaddingOffSet - bmpLeft.width)
            cloudX = viewWidth - leftPaddingOffSet - (bmpLeft.width/2) - textBound.width()/2


        canvas.drawText(labelCloud, cloudX, cloudY, textPaint)

        val hemsY = centerTopOffset - textMargin
        val labelHems = context.getString(R.string.hems)
        textPaint.getTextBounds(labelHems,0,labelHems.length, textBound)
        // Centred horizontally over the centre icon using the measured text width.
        canvas.drawText(labelHems, (viewWidth / 2) - (textBound.width()/2), hemsY, textPaint)

    }
}
