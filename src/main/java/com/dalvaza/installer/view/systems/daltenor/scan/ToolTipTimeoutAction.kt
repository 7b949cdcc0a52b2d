/*
 * Schedules the hiding of the fragment's tool tip and holds the hiding step itself. invoke keeps
 * the runnable in the fragment's mRunnable and posts it on the fragment's mHandler. hideToolTip
 * needs the fragment's view to exist, because requireView throws otherwise.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants

internal class ToolTipTimeoutAction(private val fragment: AddDeviceSerialNumbersFragment):
    () -> Unit {
    override fun invoke() {
        // hide the tool tip after 10 seconds
        fragment.mRunnable = Runnable { hideToolTip(fragment) }
        fragment.mRunnable?.let {
            fragment.mHandler.postDelayed(it, Constants.TimeConstants.SECONDS_10)
        }
    }

    companion object {
        fun hideToolTip(fragment: AddDeviceSerialNumbersFragment) {
            fragment.requireView().findViewById<ConstraintLayout>(R.id.tool_tip).visibility =
                View.GONE
            fragment.removeHandlerCallback()
        }
    }
}
