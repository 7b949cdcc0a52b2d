/*
 * Handles taps on the app-rating dialog's buttons, keyed by an action code. Action 0 opens the
 * app's store listing and then dismisses the dialog, and action 1 only dismisses it.
 */
package com.dalvaza.installer.view.custom

import android.view.View
import com.dalvaza.installer.utils.Utility

class AppRatingClickListener(
    private val action: Int,
    private val owner: Any
) : View.OnClickListener {

    override fun onClick(view: View?) {

        when (action) {
            0 -> {
                // The owner is cast to AppRatingDialog, so an owner of any other type fails here
                // with a ClassCastException.
                Utility.openAppInPlayStore((owner as AppRatingDialog).context)
                owner.dismiss()
            }
            1 -> {
                (owner as AppRatingDialog).dismiss()
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}
