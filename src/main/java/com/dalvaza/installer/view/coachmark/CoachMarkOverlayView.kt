/*
 * Coach-mark overlay with a footer layout and swipe handling. It paints a mostly opaque colored
 * layer with square holes over the given rectangles, using the same cached-bitmap scheme that is
 * rebuilt after each layout. It shows the help model's footer text when there is any. A leftward
 * fling becomes onSwipeDismiss(1), and the footer button reports to the HelpDialogFragment dismiss
 * listener. setRect supplies the rectangles, model and listener; until then no layer is drawn and
 * the button does nothing.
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
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.GestureDetectorCompat
import com.dalvaza.installer.R

class CoachMarkOverlayView (context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs), GestureDetector.OnGestureListener {
    private var windowFrame: Bitmap? = null
    private var mRects: List<RectF>? = null
    private var mHelpDialogModel: HelpDialogFragment.HelpDialogModel? = null
    private var mOnDismissListener: HelpDialogFragment.OnDismissListener? = null
    private var mTopX = 0f
    private var mBottomX = 0f
    private var mFooterView: View? = null
    private lateinit var mDetector: GestureDetectorCompat
    /**
     * Minimum horizontal travel, in pixels, for a fling to count as a swipe.
     */
    private val SWIPE_DISTANCE_THRESHOLD = 100
    /**
     * Minimum horizontal speed, in pixels per second as the gesture detector reports it.
     */
    private val SWIPE_VELOCITY_THRESHOLD = 100

    init {
        init(context)
    }

    /**
     * Set by the host; it is told only about left swipes, since right swipes do nothing.
     */
    var dismissListener : SwipeDismissListener ?= null

    private fun init(context: Context) {

        // Inflated with no parent, so its layout params come from the addView call below.
        mFooterView = LayoutInflater.from(context)
            .inflate(R.layout.layout_coachmark_footer, null, false)
        mDetector = GestureDetectorCompat(context, this)

        val rlParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT)
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
        addView(mFooterView, rlParams)

        // Must run after addView: the lookup searches this layout's children, and the footer is
        // the only child, so before it is attached no button is found and no listener is set.
        findViewById<Button>(R.id.btCoachMarkGotIt)?.setOnClickListener {
            mOnDismissListener?.onDismissed()
        }


        // Returning the detector's result matters: because onDown returns true, the detector
        // claims the gesture, so later move and up events arrive and onFling can fire.
        setOnTouchListener{ _, event ->
            mDetector.onTouchEvent(event)
        }
    }

    private fun createWindowFrame() {
        if (mRects != null) {
            windowFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            if (windowFrame != null) {
                val osCanvas = Canvas(windowFrame!!)
                val outerRectangle = RectF(0f, 0f, width.toFloat(), height.toFloat())


                val outerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                val color = resources.getColor(R.color.dusty_orange)
                outerPaint.color = color
                // Alpha 237 replaces the resource color's alpha, making the layer about 93%
                // opaque.
                outerPaint.alpha = 237

                osCanvas.drawRect(outerRectangle, outerPaint)

                val eraserPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                eraserPaint.color = 0
                eraserPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)

                mRects?.let {
                    for (rect in it) {
                        // Zero radii give square-cornered holes, unlike the rounded overlay.
                        osCanvas.drawRoundRect(rect, 0f, 0f, eraserPaint)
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

        mFooterView?.let {
            // The text is shown only when footerDesc is non-empty. Otherwise it keeps the
            // visibility from the layout. This check runs on every draw.
            if(mHelpDialogModel?.footerDesc.isNullOrEmpty().not()){
                it.findViewById<TextView>(R.id.tvCoachMarkFooterText)?.visibility = VISIBLE
                it.findViewById<TextView>(R.id.tvCoachMarkFooterText)?.text = mHelpDialogModel?.footerDesc
            }
        }
        super.dispatchDraw(canvas)
    }

    /**
     * Returning true here is what lets the detector keep tracking the gesture through to onFling.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // If the start event is missing, 0 is used as the start, so the distance becomes the end
        // coordinate itself.
        val distanceX: Float = e2.x - (e1?.x ?: 0f)
        val distanceY: Float = e2.y - (e1?.y ?: 0f)

        // Example: a fling from x=500 to x=300 with a y change of 40 and velocityX of -1200 gives
        // |dx|=200, which beats 40 and 100. Since 1200 > 100 and dx is negative, onSwipeLeft runs.
        if(Math.abs(distanceX) > Math.abs(distanceY) &&
            Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD &&
            Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
        {
            if(distanceX > 0) onSwipeRight() else onSwipeLeft()
            return true
        }
        return false
    }

    /** Swipe Actions **/
    private fun onSwipeRight() {
    }

    private fun onSwipeLeft() {
        dismissListener?.onSwipeDismiss(type = 1)
    }

    override fun onLongPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
       return false
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Drops the cached layer so the next draw rebuilds it at the new size.
        windowFrame = null
    }

    fun setRect(
        rect: List<RectF>,
        topx: Float,
        bottomx: Float,
        dialogmodel: HelpDialogFragment.HelpDialogModel,
        onDismissListener: HelpDialogFragment.OnDismissListener?
    ) {
        mRects = rect
        mTopX = topx
        mBottomX = bottomx
        mHelpDialogModel = dialogmodel
        mOnDismissListener = onDismissListener
        // This requests a draw, but the layer is only rebuilt when no cached bitmap exists.
        invalidate()
    }

    override fun isInEditMode(): Boolean {
        return true
    }

    /**
     * Implemented by the host to hear swipe dismissals; type is 1 for a left swipe.
     */
    interface SwipeDismissListener{
        fun onSwipeDismiss(type:Int)
    }


}
