/*
 * Guards back navigation from live status. While a functional test is running, it asks for
 * confirmation: "yes" is handled by FtProgressAlertClickListener and "no" only closes the dialog.
 * Otherwise it dismisses any error snackbar and hands back navigation to the activity.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import android.app.AlertDialog
import android.view.View

import com.dalvaza.installer.R

class LiveStatusNavigationClickListener(private val fragment: LiveStatusFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (fragment.isFunctionalTestInProgress) {
            AlertDialog.Builder(fragment.context)
                .setMessage(fragment.getString(R.string.FT_in_progress_alert))
                .setPositiveButton(
                    R.string.yes,
                    FtProgressAlertClickListener(fragment)
                )
                .setNegativeButton(R.string.no, null)
                .show()
        } else {
            fragment.snackbarError?.dismiss()
            fragment.activity?.onBackPressed()
        }
    }
}
