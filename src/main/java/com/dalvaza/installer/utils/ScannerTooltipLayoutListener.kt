/*
 * Once layout has run, lines a tooltip up horizontally with the scanner button and then shows it.
 * It reads the button's screen position and sets the tooltip's start margin. It then records in
 * preferences that the tooltip was shown and invokes the callback.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.model.local.preference.PreferencesManager

class ScannerTooltipLayoutListener(private val imgBtnScanner: View,
                        private val context: Context?,
                        private val toolTip: View,
                        private val callBack: () -> Unit) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removed first so the work runs once; changing the tooltip's params below triggers
        // another layout pass.
        imgBtnScanner.viewTreeObserver
            .removeOnGlobalLayoutListener(this)
        val location = intArrayOf(0, 0)
        imgBtnScanner.getLocationOnScreen(location)
        val leftMostPosition = location[0]
        val margin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 21f,
                context?.resources?.displayMetrics).toInt()
        val param: ViewGroup.MarginLayoutParams =
            if(toolTip.layoutParams is ConstraintLayout.LayoutParams) {
                toolTip.layoutParams as ConstraintLayout.LayoutParams
            } else {
                toolTip.layoutParams as RelativeLayout.LayoutParams
            }
        // Example: a button at x=300 px and 100 px wide, with 21dp = 63 px at density 3, gives 300
        // - 63 + 50 = 287.
        param.marginStart = leftMostPosition - margin + imgBtnScanner.width / 2
        toolTip.layoutParams = param
        toolTip.visibility = View.VISIBLE
        PreferencesManager.getInstance(context)?.setScannerToolTipDisplayed(true)
        callBack()
    }
}
