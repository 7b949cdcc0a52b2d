package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.app.AlertDialog
import android.view.View
import com.dalvaza.installer.R

/**
 * View.OnClickListener to show a dialog prompting the user on opening or closing a tunnel
 * connection for support.
 */
internal class ConnectionSupportClickListener(val fragment: SelroBexFragment) :
    View.OnClickListener {
    /**
     * Called when the connection support button is clicked. This prompts the user only when the
     * phone is connected to the envoy.
     */
    override fun onClick(v: View?) {
        // Shows nothing unless the phone is connected to the Envoy; a null value counts as not
        // connected.
        if (fragment.viewModel.isPhoneEnvoyConnected.value == true) {
            //get connection status to envoy to show appropriate prompt:
            // - open tunnel connection
            // - close tunnel connection
            var title = R.string.connection_to_dalvaza_support_info_open
            var buttonText = R.string.open_connection
            // The first element of the pair holds the open state; a null pair counts as closed, so
            // the open prompt is shown.
            val isConnectionOpen = fragment.viewModel.isTunnelConnectionOpen.value?.first == true
            if (isConnectionOpen) {
                title = R.string.connection_to_dalvaza_support_info_close
                buttonText = R.string.close_connection
            }
            // The message and button are chosen so that the action offered is always the opposite
            // of the current tunnel state.
            AlertDialog.Builder(fragment.context)
                .setTitle(R.string.connection_to_dalvaza_support)
                .setMessage(title)
                .setPositiveButton(
                    buttonText,
                    TunnelConnectionClickListener(
                        this,
                        isConnectionOpen
                    )
                )
                .show()
        }
    }

}
