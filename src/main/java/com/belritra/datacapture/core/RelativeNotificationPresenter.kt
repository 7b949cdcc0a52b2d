package com.belritra.datacapture.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.RelativeLayout
import android.widget.TextView
import com.belritra.datacapture.core.internal.module.ui.NativeNotificationPresenter
import java.lang.ref.WeakReference

/**
 * Shows one transient text notification at the top of a RelativeLayout, fading it in, holding it,
 * then fading it out and removing it.
 */
internal class RelativeNotificationPresenter(
        layout: RelativeLayout,
        private val density: Float
) : NativeNotificationPresenter() {

    /**
     * Held weakly so a pending notification does not keep the layout and its context alive; if the
     * layout is gone, calls become no-ops.
     */
    private val layoutRef = WeakReference(layout)

    override fun showNotification(message: String) {
        val relativeLayout = layoutRef.get() ?: return
        // Posting moves the view work onto the layout's UI thread, since showNotification may be
        // called from another thread.
        relativeLayout.post {
            showOnLayout(relativeLayout, message)
        }
    }

    private fun showOnLayout(
            relativeLayout: RelativeLayout,
            message: String
    ) {
        addNotificationView(relativeLayout, message)
    }

    /**
     * Clear a possible notification view.
     */
    private fun clearNotificationView(relativeLayout: ViewGroup) {

        // Find the notification view we are adding using the tag (there is just 1 max).
        // We need this to prevent showing more than one notification at any time and to reset
        // the animations each time we need to add one.
        val oldNotifyView = relativeLayout.findViewWithTag<View>(NOTIFICATION_TAG)
        // At most one view carries the tag, so a new notification replaces the old one instead of
        // stacking.
        if (oldNotifyView != null) {
            // Cancel the old animations and remove the view.
            oldNotifyView.animate().cancel()
            // Cancelling first keeps the old view's end listener from firing a fade-out on a view
            // that is about to be removed.
            relativeLayout.removeView(oldNotifyView)
        }
    }

    /**
     * Make a notification View and add it to the layout.
     */
    private fun addNotificationView(
            relativeLayout: ViewGroup,
            message: String
    ) {

        // Remove the previous notification view (if any) before adding the new one.
        clearNotificationView(relativeLayout)

        // Make the TextView which we are going to add to the layout and set its styling.
        val notifyView = TextView(relativeLayout.context)
        notifyView.apply {
            tag = NOTIFICATION_TAG
            setBackgroundColor(Color.WHITE)
            // Starts fully transparent so the fade-in animation below has something to reveal.
            alpha = 0F
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            text = message
            density.apply {
                // Padding is given in dp and scaled by density, e.g. 4 * 2.0 gives 8 px.
                val horizontalPadding = (H_PADDING * this).toInt()
                val verticalPadding = (V_PADDING * this).toInt()
                setPadding(
                        horizontalPadding,
                        verticalPadding,
                        horizontalPadding,
                        verticalPadding
                )
            }
        }

        // Set the layout rules for the notification view, positioning it at the top of the view,
        // horizontally centered.
        val rllp = RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            // TOP_MARGIN is in dp; at density 3.0 this is 72 px.
            topMargin = (TOP_MARGIN * density).toInt()
        }

        // Add the view to the layout and start the animations.
        relativeLayout.addView(notifyView, rllp)
        notifyView.animate()
                .alpha(1F)
                .setDuration(NOTIFY_ANIM_DURATION_MS)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The fade-out is chained only after the fade-in completes, so the visible
                        // hold time is NOTIFY_IDLE_MS on top of the 200 ms fade-in.
                        fadeOutNotification(notifyView)
                    }
                })
                .start()
    }

    /**
     * Fade the notification out after an idle delay, then remove it from the layout.
     */
    private fun fadeOutNotification(textToHide: View) {
        textToHide.animate()
                .alpha(0F)
                .setStartDelay(NOTIFY_IDLE_MS)
                .setDuration(NOTIFY_HIDE_ANIM_DURATION_MS)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Removes whatever view carries the tag at that moment, not necessarily
                        // textToHide.
                        layoutRef.get()?.let { clearNotificationView(it) }
                    }
                })
                .start()
    }

    private companion object {
        private const val TOP_MARGIN = 24F

        private const val H_PADDING = 4
        private const val V_PADDING = 2

        private const val NOTIFY_ANIM_DURATION_MS = 200L
        private const val NOTIFY_HIDE_ANIM_DURATION_MS = 200L
        private const val NOTIFY_IDLE_MS = 1_000L

        private const val NOTIFICATION_TAG = "notification"
    }
}
