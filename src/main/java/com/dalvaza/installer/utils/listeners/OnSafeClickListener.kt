/*
 * Click listener that drops any click arriving within delayAfterClick milliseconds of the last
 * accepted click. It forwards each accepted click to onSafeClick.
 */
package com.dalvaza.installer.utils.listeners

import android.os.SystemClock
import android.view.View

class OnSafeClickListener(
    private val delayAfterClick: Int,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {
    private var lastClickedTime = 0L

    override fun onClick(v: View) {
        val elapsedTime = SystemClock.elapsedRealtime()
        // Rejected clicks do not move lastClickedTime. With a delay of 750, clicks at 10,000 and
        // 10,400 ms show the second one dropped, and a click at 10,800 is accepted because it is
        // measured from 10,000. The time comes from elapsedRealtime, which ignores wall-clock
        // changes.
        if ((elapsedTime - lastClickedTime) < delayAfterClick) {
            return
        }
        lastClickedTime = elapsedTime
        onSafeClick(v)
    }
}
