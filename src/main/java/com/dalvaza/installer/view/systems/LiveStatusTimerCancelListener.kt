/*
 * Runs when the user skips the timer step. It hides the timer card, shows the testing card and the
 * bottom button, then calls performClick so the button's click handler runs as if tapped. Its
 * requireView calls throw IllegalStateException if the fragment's view is already gone.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.LinearLayout

import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.TimerView

import timber.log.Timber

class LiveStatusTimerCancelListener(private val fragment: LiveStatusFragment) : TimerView.TimerCancelListener {

    override fun onTimerCanceled() {
        Timber.i("onTimerCanceled..")
        fragment.requireView().findViewById<ConstraintLayout>(R.id.layoutFTTimer).visibility =
            View.GONE
        fragment.requireView().findViewById<ConstraintLayout>(R.id.layoutFunctionalTesting).visibility =
            View.VISIBLE
        fragment.requireView().findViewById<LinearLayout>(R.id.tvFTBottomButton).visibility =
            View.VISIBLE
        fragment.requireView().findViewById<LinearLayout>(R.id.tvFTBottomButton).performClick()
    }
}
