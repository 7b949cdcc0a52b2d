/*
 * Frame layout that wraps a content child, places a PullToRefresh header above it, and lets a
 * downward drag pull the content further down to trigger a refresh. Touches are intercepted only
 * when the content cannot scroll up. onTouchEvent then shifts the content with offsetTopAndBottom
 * along a damped curve, and on release either starts a refresh or just returns. The return is an
 * Animation run on an internal ImageView, whose frames move the content and its bottom padding
 * back to rest. The header's callbacks and setRefreshing keep mRefreshing in step, while
 * refreshListener hears only of drag-started refreshes.
 */
package com.dalvaza.installer.view.refresh

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.MotionEventCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children

import com.dalvaza.installer.R

import kotlin.math.roundToInt

import timber.log.Timber

/**
 * Wrap a child layout in this custom layout to add pull to refresh functionality
 */

class ReloadFrameLayout : FrameLayout, PullToRefresh.OnRefreshListener {
    /**
     * Content view that gets dragged; chosen by ensureTarget and then kept, since ensureTarget
     * returns early once it is set.
     */
    private var mTarget: View? = null

    // fraction of the total drag distance during the current swipe
    private var mCurrentDragPercent: Float = 0f

    // the current top of the target view
    private var mCurrentOffsetTop: Int = 0
    /**
     * Pointer Y recorded on ACTION_DOWN in onInterceptTouchEvent; every drag distance is measured
     * from it, and switching the active pointer does not reset it.
     */
    private var mInitialMotionY: Float = 0f

    // whether a refresh is in progress
    private var mRefreshing: Boolean = false
    // the id tracking current pointer in the gesture
    private var mActivePointerId: Int = 0
    /**
     * Set once a downward move passes the touch slop; onInterceptTouchEvent returns it, so it
     * decides when touches leave the child.
     */
    private var mIsBeingDragged: Boolean = false

    //Padding of child
    private var mTargetPaddingTop: Int = 0
    /**
     * Captured from the target in ensureTarget so moveToStart can re-apply them with only the
     * bottom padding raised during the return.
     */
    private var mTargetPaddingBottom: Int = 0
    private var mTargetPaddingRight: Int = 0
    private var mTargetPaddingLeft: Int = 0
    /**
     * Minimum finger travel, from ViewConfiguration, before a downward move counts as a drag.
     */
    private val mTouchSlop: Int
    /**
     * DRAG_MAX_DISTANCE in pixels; it is both the damped pull needed to fire a refresh and the
     * scale of the pull curve, e.g. 240 px at density 2.0.
     */
    private var totalDragDistance: Int = 0
    /**
     * Overlay laid out over the content; it hosts the return animation, whose frames move the
     * content rather than this view.
     */
    private val mRefreshView: ImageView
    /**
     * Header shown above the content; this layout registers as its listener, so the header's state
     * changes feed back into mRefreshing.
     */
    val mLoadingView: PullToRefresh

    /**
     * Drag fraction and start position captured when the return animation starts; moveToStart
     * scales both down to zero.
     */
    private var mFromDragPercent: Float = 0f
    private var mFrom: Int = 0
    private var mNotify: Boolean = false
    private val mDecelerateInterpolator: Interpolator

    var isDisabled: Boolean = false
    var refreshListener: OnRefreshListener? = null
        /**
         * The JvmName renames keep these property setters from clashing on the JVM with the
         * explicit setRefreshListener and setRefreshing functions.
         */
        @JvmName("assignRefreshListener") set
    var isRefreshing: Boolean
        get() = mRefreshing
        @JvmName("assignRefreshing") set(value) = setRefreshing(value)

    fun setRefreshListener(listener: OnRefreshListener?) { refreshListener = listener }

    /**
     * A fun interface, so Kotlin callers can pass a lambda; it is called only when a drag release
     * starts a refresh, not from setRefreshing.
     */
    fun interface OnRefreshListener {
        fun onRefresh()
    }

    /**
     * Animation used as a clock: each frame passes the interpolated time to moveToStart, which
     * moves the content, and the Transformation is left unchanged.
     */
    private val mAnimateToStartPosition = object : Animation() {
        public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            moveToStart(interpolatedTime)
        }
    }

    private val mToStartListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
        }

        // Resyncs the cached offset with the target's final top once the return finishes.
        override fun onAnimationEnd(animation: Animation) {
            mCurrentOffsetTop = mTarget?.top ?: 0
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        var config = ViewConfiguration.get(context)
        mTouchSlop = config.scaledTouchSlop
        totalDragDistance = convertDpToPixel(context, DRAG_MAX_DISTANCE)
        mRefreshView = ImageView(context)
        // Added before the refresh view and before any children inflated from XML, so it sits at
        // child index 0.
        mLoadingView = PullToRefresh(context)
        mLoadingView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(mLoadingView)
        addView(mRefreshView)
        setWillNotDraw(false)
        ViewCompat.setChildrenDrawingOrderEnabled(this, true)
        // Lets the header's isLoading and onRefresh calls update mRefreshing through onRefresh and
        // onComplete below.
        mLoadingView.setListener(this)
        mDecelerateInterpolator = DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR)
    }

    /**
     * Pass disable to true if you do not want pull and refresh
     */
    fun disableRefresh(isDisable: Boolean) {
        isDisabled = isDisable
        mLoadingView.disableRefresh(isDisable)
    }

    /**
     * Starts the return to rest from the current drag. Duration is 500 ms times the drag fraction,
     * which is not capped at 1: a fraction of 0.6 gives 300 ms and 1.25 gives 625 ms.
     * clearAnimation drops any return still running before the restart.
     */
    private fun animateOffsetToStartPosition() {
        mFrom = mCurrentOffsetTop + mLoadingView.measuredHeight
        mFromDragPercent = mCurrentDragPercent
        val duration = Math.abs(MAX_OFFSET_ANIMATION_DURATION * mFromDragPercent).toLong()
        mAnimateToStartPosition.reset()
        mAnimateToStartPosition.duration = duration
        mAnimateToStartPosition.interpolator = mDecelerateInterpolator
        mAnimateToStartPosition.setAnimationListener(mToStartListener)
        mRefreshView.clearAnimation()
        mRefreshView.startAnimation(mAnimateToStartPosition)

    }

    /**
     * True if the content, or any direct child of it when it is a ViewGroup, can still scroll
     * toward its top; deeper descendants are not checked. When true, the pull gesture is left to
     * the content.
     */
    private fun canChildrenScrollUp(): Boolean {
        var canScrollUp = mTarget?.canScrollVertically(-1) == true
        if (!canScrollUp && mTarget is ViewGroup) {
            (mTarget as ViewGroup).children.forEach {
                if (it.canScrollVertically(-1)) {
                    return true
                }
            }
        }
        return canScrollUp
    }

    /**
     * Picks the content view from the children, skipping mRefreshView; each qualifying child
     * overwrites the previous pick, so the last one wins and its padding is stored. With no other
     * children the header itself is picked.
     */
    private fun ensureTarget() {
        val childCount = childCount
        // if mTarget is set no need to get it
        if (mTarget != null) return
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // the last child other than the refresh view becomes the target
                if (child != mRefreshView) {
                    mTarget = child
                    mTargetPaddingBottom = mTarget?.paddingBottom ?: 0
                    mTargetPaddingLeft = mTarget?.paddingLeft ?: 0
                    mTargetPaddingRight = mTarget?.paddingRight ?: 0
                    mTargetPaddingTop = mTarget?.paddingTop ?: 0
                }

            }
        }
    }

    /**
     * Returns the Y of the given pointer in this event, or -1 as a not-found marker that callers
     * check for.
     */
    private fun getMotionEventY(ev: MotionEvent, activePointerId: Int): Float {
        val index = MotionEventCompat.findPointerIndex(ev, activePointerId)
        return if (index < 0) {
            -1F
        } else MotionEventCompat.getY(ev, index)

    }

    /**
     * One frame of the return: targetTop falls linearly from mFrom to 0, and the bottom padding is
     * raised by targetTop while the content is shifted. At time 1 targetTop is 0, the padding is
     * back to its stored value, and the clamp leaves the top at the header's measured height,
     * where onLayout placed it.
     */
    private fun moveToStart(interpolatedTime: Float) {
        val targetTop = mFrom - (mFrom * interpolatedTime).toInt()
        val targetPercent = mFromDragPercent * (1.0f - interpolatedTime)
        val offset = targetTop - (mTarget?.top ?: 0)
        mCurrentDragPercent = targetPercent
        mTarget?.setPadding(mTargetPaddingLeft, mTargetPaddingTop, mTargetPaddingRight, mTargetPaddingBottom + targetTop)
        // Upward offsets stop at the laid-out top, so the target is never pushed above it.
        setTargetOffsetTop(maxOf(offset, mLoadingView.measuredHeight - (mTarget?.top ?: 0)))
    }

    /**
     * Handles a non-final pointer lifting; if it was the tracked one, tracking moves to pointer 0,
     * or to pointer 1 when pointer 0 is the one leaving.
     */
    private fun onSecondaryPointerUp(ev: MotionEvent) {
        val pointerIndex = MotionEventCompat.getActionIndex(ev)
        val pointerId = MotionEventCompat.getPointerId(ev, pointerIndex)

        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            val newPointerIndex = if (pointerIndex == 0) 1 else 0
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex)
        }
    }

    /**
     * Shifts the content in place without a layout pass and caches its new top, which the drag and
     * return code compute offsets from.
     */
    private fun setTargetOffsetTop(offset: Int) {
        mTarget?.offsetTopAndBottom(offset)
        mCurrentOffsetTop = mTarget?.top ?: 0
    }

    /**
     * Decides whether this layout takes the gesture from the content. It never does while
     * disabled, refreshing, or while the content can scroll up; otherwise it returns true once a
     * downward move exceeds the touch slop, and later events go to onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isDisabled || mRefreshing || canChildrenScrollUp()) {
            return false
        }

        when (MotionEventCompat.getActionMasked(ev)) {
            MotionEvent.ACTION_DOWN -> {
                // A zero offset only resyncs mCurrentOffsetTop with the target's current top.
                setTargetOffsetTop(0)
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0)
                mIsBeingDragged = false
                val initialMotionY = getMotionEventY(ev, mActivePointerId)
                if (initialMotionY == -1F) {
                    return false
                }
                mInitialMotionY = initialMotionY
            }
            MotionEvent.ACTION_MOVE -> {
                if (mActivePointerId == INVALID_POINTER) {
                    return false
                }
                val y = getMotionEventY(ev, mActivePointerId)
                if (y == -1F) {
                    return false
                }
                val yDiff = y - mInitialMotionY
                // Only downward travel counts; with a 16 px slop, for example, a 10 px pull or any
                // upward move leaves the gesture with the child.
                if (yDiff > mTouchSlop && !mIsBeingDragged) {
                    mIsBeingDragged = true
                }
            }
            MotionEventCompat.ACTION_POINTER_UP -> onSecondaryPointerUp(ev)

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mIsBeingDragged = false
                mActivePointerId = INVALID_POINTER
            }
        }

        return mIsBeingDragged
    }

    /**
     * Places the header at the top, inset by the dim_05 margin, then lays out content and overlay
     * from the header's measured height down to the bottom padding edge, so at rest the content
     * starts just below the header.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        ensureTarget()
        // No need to do lay out when target is null
        if (mTarget == null) {
            return
        }

        val margin = context.resources.getDimension(R.dimen.dim_05).toInt()

        mLoadingView.layout(paddingLeft + margin,
                paddingTop + margin,
                (mLoadingView.measuredWidth) - margin,
                mLoadingView.measuredHeight + margin)


        mTarget?.let {
            it.layout(paddingLeft,
                    mLoadingView.measuredHeight,
                    measuredWidth + paddingLeft - paddingRight,
                    measuredHeight + paddingTop - paddingBottom)
        }
        mRefreshView.layout(paddingLeft,
                mLoadingView.measuredHeight,
                measuredWidth + paddingLeft - paddingRight,
                measuredHeight + paddingTop - paddingBottom)
    }

    /**
     * The base pass measures every child, the header included; content and overlay are then
     * measured again to exactly this view's size less padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        ensureTarget()
        // no need to measure if  mTarget is null
        if (mTarget == null) return

        val widthMeasure = View.MeasureSpec.makeMeasureSpec(measuredWidth - paddingRight - paddingLeft,
                View.MeasureSpec.EXACTLY)

        val heightMeasure = View.MeasureSpec.makeMeasureSpec(measuredHeight - paddingTop - paddingBottom,
                View.MeasureSpec.EXACTLY)
        mTarget?.measure(widthMeasure, heightMeasure)
        mRefreshView.measure(widthMeasure, heightMeasure)
    }

    /**
     * Moves the content during a drag and decides on release whether to refresh. Any exception is
     * logged, and the event is still reported as consumed.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        try {
            when (MotionEventCompat.getActionMasked(ev)) {
                // A new finger becomes the tracked pointer; its distance still counts from the
                // first finger's down position.
                MotionEventCompat.ACTION_POINTER_DOWN -> mActivePointerId = MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev))
                MotionEvent.ACTION_MOVE -> {
                    val pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId)
                    if (pointerIndex < 0) {
                        return false
                    }
                    val y = MotionEventCompat.getY(ev, pointerIndex)
                    // Finger travel is halved by DRAG_RATE and taken as a fraction of
                    // totalDragDistance; a negative fraction, with the finger above its start,
                    // leaves the content where it is.
                    val overScrollTop = (y - mInitialMotionY) * DRAG_RATE
                    mCurrentDragPercent = overScrollTop / totalDragDistance
                    if (mCurrentDragPercent < 0) {
                        return false
                    }
                    val boundedDragPercent = minOf(1f, Math.abs(mCurrentDragPercent))
                    val extraOS = Math.abs(overScrollTop) - totalDragDistance
                    val slingShotDist = totalDragDistance.toFloat()
                    // Past the full distance, motion is damped: with totalDragDistance 240 px and
                    // 600 px of finger travel, the pull is 300, the fraction 1.25, extraOS 60, the
                    // tension input 0.25, tensionPercent about 0.117, extraMove about 14 px, so
                    // targetY is 254. The extra pull is capped at a quarter of the distance.
                    val tensionSlingshotPercent = Math.max(0f, Math.min(extraOS, slingShotDist * 2) / slingShotDist)
                    val tensionPercent = ((tensionSlingshotPercent / 4) - Math.pow((tensionSlingshotPercent / 4).toDouble(), 2.0)).toFloat() * 2f
                    val extraMove = slingShotDist * tensionPercent / 2
                    val targetY = ((slingShotDist * boundedDragPercent) + extraMove).toInt()
                    val offset = targetY - mCurrentOffsetTop
                    // The clamp makes the new top max(targetY, header height), so short drags
                    // leave the content at its resting position.
                    setTargetOffsetTop(maxOf(offset, mLoadingView.measuredHeight - mCurrentOffsetTop))
                    return true
                }
                MotionEventCompat.ACTION_POINTER_UP -> onSecondaryPointerUp(ev)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (mActivePointerId == INVALID_POINTER) {
                        return false
                    }
                    val pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId)
                    val y = MotionEventCompat.getY(ev, pointerIndex)
                    val overScrollTop = (y - mInitialMotionY) * DRAG_RATE
                    mIsBeingDragged = false
                    // Because of DRAG_RATE the finger must travel more than twice
                    // totalDragDistance, e.g. over 480 px when it is 240 px. setRefreshing puts
                    // the header in its loading state before the external listener is told.
                    if (overScrollTop > totalDragDistance) {
                        setRefreshing(true, true /* notify */)
                        this.animateOffsetToStartPosition()
                        mLoadingView.isLoading()
                        refreshListener?.onRefresh()
                    } else {
                        // A short pull starts no refresh, and the content just animates back.
                        mRefreshing = false
                        this.animateOffsetToStartPosition()
                    }
                    mActivePointerId = INVALID_POINTER
                    return false
                }
            }
        } catch (ex: Exception) {
            Timber.e(ex.localizedMessage)
        }
        // Reached for events without their own return, such as ACTION_DOWN, so the view keeps
        // receiving the rest of the gesture.
        return true
    }

    /**
     * Notify the widget that refresh state has changed.
     *
     * @param refreshing Whether or not the view should show refresh progress.
     */
    fun setRefreshing(refreshing: Boolean) {
        // A call with the current state does nothing; a real change always passes notify as true.
        if (mRefreshing != refreshing) {
            setRefreshing(refreshing, true /* notify */)
        }
    }

    /**
     * Switches the header between its loading and prompt states; the header then calls back
     * onRefresh or onComplete, which set mRefreshing to the value it already has. It neither moves
     * the content nor calls refreshListener.
     */
    private fun setRefreshing(refreshing: Boolean, notify: Boolean) {
        if (mRefreshing != refreshing) {
            mNotify = notify
            ensureTarget()
            if (mRefreshing == refreshing)
                return
            mRefreshing = refreshing
            if (mRefreshing) {
                mLoadingView.isLoading()
            } else {
                mLoadingView.onRefresh()
            }
        }
    }

    /**
     * Scales by display density; 120 dp at density 2.0 gives 240 px.
     */
    private fun convertDpToPixel(context: Context, dp: Int): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics).roundToInt()

    /**
     * Called by the header's onRefresh once it leaves the loading state.
     */
    override fun onComplete() {
        mRefreshing = false
    }

    /**
     * Called by the header's isLoading, including the second isLoading call made after a drag
     * release.
     */
    override fun onRefresh() {
        mRefreshing = true
    }

    companion object {
        /**
         * Milliseconds for a return from a drag fraction of 1.
         */
        private const val MAX_OFFSET_ANIMATION_DURATION = 500
        /**
         * Pull distance in dp, converted once in the constructor.
         */
        private const val DRAG_MAX_DISTANCE: Int = 120
        private const val DRAG_RATE = .5f
        private const val DECELERATE_INTERPOLATION_FACTOR = 1f
        /**
         * Marks that no pointer is tracked; set on release and checked before the pointer id is
         * used.
         */
        private const val INVALID_POINTER = -1
    }
}
