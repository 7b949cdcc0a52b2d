/*
 * Holds a system and its synchronized flag fixed at construction. Each click passes both to the
 * fragment's synchronizeIfRequired, ignoring the clicked view.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.view.View
import com.dalvaza.installer.model.data.EnSystem

class SynchronizeClickListener(
    private val fragment: SystemStatusFragment,
    private val currentSystem: EnSystem,
    private val valIS_SYNCHRONIZED: Boolean
) :View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.synchronizeIfRequired(currentSystem,valIS_SYNCHRONIZED)
    }
}
