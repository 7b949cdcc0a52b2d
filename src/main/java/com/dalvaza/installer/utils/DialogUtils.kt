package com.dalvaza.installer.utils

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Rect
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import timber.log.Timber

fun DialogFragment.setWidthPercent(percentage: Int) {
    val percent = percentage.toFloat() / 100
    // Uses the whole device screen width rather than the window's, so the percentage applies to
    // the full display.
    val dm = Resources.getSystem().displayMetrics
    val rect = dm.run { Rect(0, 0, widthPixels, heightPixels) }
    val percentWidth = rect.width() * percent
    // Only the width is fixed; the height still wraps its content.
    dialog?.window?.setLayout(percentWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
}

/** Show progress  */
fun Dialog.showNewDialog(show: Boolean = true, message: String = "") {
    try {
        // The layout is set before showing, and the message after, so the text view can be found.
        if (show && !this.isShowing) {
            this.setCancelable(false)
            this.setContentView(R.layout.progress_bar_layout)
            this.show()

            if (message.isNotBlank()) {
                val tvMessage: AppCompatTextView? = this.findViewById(R.id.tvMessage)
                tvMessage?.text = message
            }
        } else if (!show && this.isShowing) {
            this.dismiss()
        }
    } catch (e: Exception) {
        Timber.e("Exception : ${e.localizedMessage}")
    }
}
