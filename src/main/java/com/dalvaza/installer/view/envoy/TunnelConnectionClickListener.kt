package com.dalvaza.installer.view.envoy

import android.content.DialogInterface

/**
 * Either opens or closes a tunnel connection when the relevant prompt shown on the connection
 * support dialog is accepted.
 */
internal class TunnelConnectionClickListener(
    val outer: ConnectionSupportClickListener,
    private val isConnectionOpen: Boolean
) : DialogInterface.OnClickListener {
    /**
     * Called when the positive button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked (e.g. [DialogInterface.BUTTON1]).
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Requests the opposite of the state that was shown in the prompt.
        outer.fragment.viewModel.updateTunnelConnection(!isConnectionOpen)
    }
}
