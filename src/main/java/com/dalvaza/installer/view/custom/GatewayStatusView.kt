/*
 * Draws a three-icon connection diagram: a left icon, a right icon and a centre icon that switches
 * to its connected image only when both hops it joins are true. Each hop is a dashed line tinted
 * from a nullable state (true success, false failure, null error), with a status badge drawn at
 * its midpoint by the connectionLine extension. A separate bottom path, driven only by
 * stateLeftToRight, drops from the left and right icons and joins them underneath. Icons are
 * vector drawables rasterised once at construction, and every state setter invalidates, so
 * changing a state schedules a redraw. The left-to-centre hop is left for subclasses to draw.
 */
package com.dalvaza.installer.view.custom

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R

abstract class GatewayStatusView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr) {
    var iCurStep: Int = 0
    var stateLeftToRight: Boolean = false
        /**
         * Renamed on the JVM because the explicit setStateLeftToRight below would otherwise have
         * the same JVM signature; the setter also invalidates so the bottom path is redrawn.
         */
        @JvmName("assignStateLeftToRight") set(value) {
            field = value
            invalidate()
        }
    var extraInfoText: String = ""
    var height = 100f
    val linePaint = Paint()
    var successColor = Color.parseColor("#13c333")
    var failureColor = Color.parseColor("#ff334b")
    var errorColor = Color.parseColor("#f37321")
    /**
     * Three-state: null selects errorColor and the error badge wherever this hop is drawn, and
     * only true counts toward the connected centre icon.
     */
    var stateLeftToCenter: Boolean? = false
        @JvmName("assignStateLeftToCenter") set(value) {
            field = value
            invalidate()
        }
    var stateCenterToRight: Boolean? = false
        @JvmName("assignStateCenterToRight") set(value) {
            field = value
            invalidate()
        }

    fun setStateLeftToRight(value: Boolean) { stateLeftToRight = value }

    fun setStateLeftToCenter(value: Boolean?) { stateLeftToCenter = value }

    fun setStateCenterToRight(value: Boolean?) { stateCenterToRight = value }
    /**
     * Top y of the centre icon and the base for every other vertical position; lazy, but first
     * read during construction by centerToBottomLineGap.
     */
    val centerTopOffset: Float by lazy { resources.getDimension(R.dimen.dim_37) / 2 }
    var bmpLeft: Bitmap
    var bmpCenterConnected: Bitmap
    var bmpCenterDisconnected: Bitmap
    var bmpRight: Bitmap
    val bmpSuccess = getBitmapFromVectorDrawable(context, R.drawable.ic_success_g)
    val bmpFailure = getBitmapFromVectorDrawable(context, R.drawable.ic_error_r)
    val bmpError = getBitmapFromVectorDrawable(context, R.drawable.ic_error_o_m)
    /**
     * Extra drop below the side icons before the bottom path, e.g. a centerTopOffset of 20 gives
     * 10 + 8 = 18 px.
     */
    private val centerToBottomLineGap = (centerTopOffset / 2) + 8f
    private var tvUpgradeStatusInfo: LinearLayout
    var viewWidth = 0f
    val leftPaddingOffSet: Float
    var paint: Paint
    var paint1: Paint

    /**
     * Property initializers above, including the three badge bitmaps, run before this block; the
     * four icon fields have no initializer, so they must be assigned here.
     */
    init {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val array = context.obtainStyledAttributes(attrs, R.styleable.GatewayStatusView)
        array.apply {
            // Styled attribute indices 2, 0, 1 and 3 select the left, connected centre,
            // disconnected centre and right drawables, each falling back to a default resource
            // when the attribute is absent.
            bmpLeft = getBitmapFromVectorDrawable(
                context,
                getResourceId(2, R.drawable.ic_phone)
            )
            bmpCenterConnected = getBitmapFromVectorDrawable(
                context,
                getResourceId(0, R.drawable.ic_envoy_connected)
            )
            bmpCenterDisconnected = getBitmapFromVectorDrawable(
                context,
                getResourceId(1, R.drawable.ic_envoy)
            )
            bmpRight = getBitmapFromVectorDrawable(
                context,
                getResourceId(3, R.drawable.ic_cloud)
            )
        }

        tvUpgradeStatusInfo = getTextView(context)

        linePaint.apply {
            strokeWidth = 3f
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            pathEffect = DashPathEffect(floatArrayOf(5f, 5f), 0f)
        }

        // Screen width is only a starting value; onDraw replaces viewWidth with the view's real
        // width before using it.
        val displayMetrics = Resources.getSystem().displayMetrics
        viewWidth = displayMetrics.widthPixels.toFloat()
        leftPaddingOffSet = resources.getDimension(R.dimen.dim_18)

        // Recycled only after all four resource ids have been read.
        array.recycle()

        // Length of each vertical drop on the bottom path: 35dp converted to pixels with the
        // system display metrics.
        height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 35f, displayMetrics
        )
        paint = Paint()
        paint.color = Color.parseColor("#5500ff00")
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint1 = Paint()
        paint1.color = Color.parseColor("#2200ff00")
        paint1.isAntiAlias = true
        paint1.style = Paint.Style.FILL
    }

    private fun getTextView(context: Context): LinearLayout {
        val view = LinearLayout(context)
        val textview = TextView(context)
        textview.visibility = VISIBLE
        textview.text = extraInfoText
        view.addView(textview)
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.layout(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    @SuppressLint("ObsoleteSdkInt")
    fun getBitmapFromVectorDrawable(context: Context, drawableId: Int): Bitmap {
        // The drawable is forced non-null, so an unresolvable id throws here; the bitmap takes the
        // drawable's intrinsic size, which must be positive for createBitmap to succeed.
        val drawable = ContextCompat.getDrawable(context, drawableId)
        val bitmap = Bitmap.createBitmap(
            drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Only exactly true on both hops gives the connected image; null counts as not connected.
     */
    open fun getCenter(): Bitmap = if(stateLeftToCenter == true && stateCenterToRight == true){
        bmpCenterConnected
    }else{
        bmpCenterDisconnected
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        viewWidth = width.toFloat()
        // Centres the left icon vertically on the centre icon using integer halves, e.g. centre
        // height 80 and left height 40 give centerTopOffset + 20.
        val imageYOffset = centerTopOffset + (bmpCenterConnected.height / 2 - bmpLeft.height / 2)

        canvas.drawBitmap(bmpLeft, 0 + leftPaddingOffSet, imageYOffset, null)
        canvas.drawBitmap(
            bmpRight,
            viewWidth - bmpRight.width - leftPaddingOffSet,
            centerTopOffset + (bmpCenterConnected.height / 2 - bmpRight.height / 2),
            null
        )
        // Both centre images are placed at the x that centres the connected bitmap.
        canvas.drawBitmap(getCenter(), viewWidth / 2 - bmpCenterConnected.width / 2, centerTopOffset, null)

        linePaint.color = when (stateCenterToRight) {
            null -> errorColor
            true -> successColor
            else -> failureColor
        }
        canvas.connectionLine(
            viewWidth / 2 + bmpCenterConnected.width / 2,
            centerTopOffset + (bmpCenterConnected.height / 2),
            viewWidth - bmpRight.width - leftPaddingOffSet,
            centerTopOffset + (bmpCenterConnected.height / 2),
            linePaint,
            when {
                // A null right hop shows the failure badge when the left hop is true and the error
                // badge otherwise, while the line itself keeps errorColor.
                stateCenterToRight == null && stateLeftToCenter == true -> bmpFailure
                stateCenterToRight == null -> bmpError
                stateCenterToRight == true -> bmpSuccess
                else -> bmpFailure
            }
        )

        // linePaint is shared and recoloured before each segment, so this must come after the
        // right hop is drawn.
        linePaint.color = if (stateLeftToRight) successColor else failureColor

        canvas.drawLine(
            leftPaddingOffSet + bmpLeft.width / 2,
            centerTopOffset + (bmpCenterConnected.height / 2) + (bmpLeft.height / 2),
            leftPaddingOffSet + bmpLeft.width / 2,
            centerTopOffset + (bmpCenterConnected.height / 2) + (bmpLeft.height / 2) + centerToBottomLineGap + height,
            linePaint
        )

        // Starts at the right icon's bottom but ends at the same y as the left drop, computed with
        // bmpLeft's height, so the joining line stays horizontal.
        canvas.drawLine(
            viewWidth - bmpRight.width / 2 - leftPaddingOffSet,
            centerTopOffset + (bmpCenterConnected.height / 2) + (bmpRight.height / 2),
            viewWidth - bmpRight.width / 2 - leftPaddingOffSet,
            centerTopOffset + (bmpCenterConnected.height / 2) + (bmpLeft.height / 2) + centerToBottomLineGap + height,
            linePaint
        )

        // Joins the two drop ends, with the stateLeftToRight badge at the midpoint.
        canvas.connectionLine(
            leftPaddingOffSet + bmpLeft.width / 2,
            centerTopOffset + (bmpCenterConnected.height / 2) + (bmpLeft.height / 2) + centerToBottomLineGap + height,
            viewWidth - bmpRight.width / 2 - leftPaddingOffSet,
            centerTopOffset + (bmpCenterConnected.height / 2) + (bmpLeft.height / 2) + centerToBottomLineGap + height,
            linePaint,
            if (stateLeftToRight) {
                bmpSuccess
            } else {
                bmpFailure
            }
        )
    }

    companion object
}

// Draws a line and, when showBitmap is set, the status bitmap centred on it.
fun Canvas.connectionLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint, bmp: Bitmap, showBitmap: Boolean =true) {
    // Midpoint minus half the badge width, e.g. start 100, stop 300 and width 24 give 188; the
    // badge is centred vertically on startY only.
    val bitmapX = ((stopX - startX) / 2) - (bmp.width / 2) + startX
    drawLine(
        startX,
        startY,
        stopX,
        stopY,
        paint
    )
   if(showBitmap) {
       drawBitmap(
        bmp,
        bitmapX,
        startY - bmp.height / 2,
        null
    )}
}
