/*
 * Handles clicks on the cellular alert's buttons by matching the clicked Button's label against
 * string resources. Continue or acknowledge starts provisioning. Try again re-reads wireless
 * information.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.widget.Button
import android.view.View
import com.dalvaza.installer.R

class ConnectivityStatusAction(private val fragment: SystemStatusFragment) :Function1<View, Unit> {

    override fun invoke(action: View) {
        if ((action as Button).text == fragment.resources.getString(R.string._continue) ||
            action.text == fragment.resources.getString(R.string.ok_got_it)
        ) {
            fragment.cellularAlertDialog?.dismiss()
            fragment.startProvision()
        } else if (action.text == fragment.resources.getString(R.string.try_again)) {
            fragment.cellularAlertDialog?.dismiss()
            fragment.fetchWirelessInfo()
        }
    }
}
