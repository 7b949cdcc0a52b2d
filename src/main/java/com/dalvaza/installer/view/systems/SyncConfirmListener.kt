/*
 * Dialog listener that, whichever button is pressed, passes the system and the synchronised flag
 * fixed at construction to the fragment's synchronizeIfRequired, which decides whether to sync.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.content.DialogInterface
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.remote.ErrorResponse

class SyncConfirmListener(
    response: ErrorResponse,
    private val fragment: SystemStatusFragment,
    private val mSystem: EnSystem,
    private val synchronised: Boolean
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.synchronizeIfRequired(mSystem, synchronised)
    }
}
