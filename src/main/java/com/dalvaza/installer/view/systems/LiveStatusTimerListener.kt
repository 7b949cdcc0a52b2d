/*
 * Runs when the timer step finishes, doing the same view swap as a skip and then calling
 * performClick on the bottom button. Every lookup goes through the nullable fragment.view, so a
 * callback that arrives after the view is destroyed does nothing.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.LinearLayout

import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.TimerView

import timber.log.Timber

class LiveStatusTimerListener(private val fragment: LiveStatusFragment) : TimerView.TimerListener {

    override fun onTimerEnded() {
        Timber.i("onTimerEnded (5 mins)")
        fragment.view?.findViewById<ConstraintLayout>(R.id.layoutFTTimer)?.visibility =
            View.GONE
        fragment.view?.findViewById<ConstraintLayout>(R.id.layoutFunctionalTesting)?.visibility =
            View.VISIBLE

        fragment.view?.findViewById<LinearLayout>(R.id.tvFTBottomButton)?.visibility = View.VISIBLE
        fragment.view?.findViewById<LinearLayout>(R.id.tvFTBottomButton)?.performClick()
    }
}
