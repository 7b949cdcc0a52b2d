package com.dalvaza.installer.view.detail

import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.EnSystem

class SystemObserver(private val fragment: TorriliaDetailFragment) : Observer<Any?> {
    override fun onChanged(data: Any?) {
        val system: EnSystem?
        system = data as EnSystem?
        if (system != null) {
            val qRelays = system.nsrs
            if (qRelays != null) {
                // Relies on the new list containing an equal relay; if indexOf returns -1, the
                // lookup throws.
                fragment.torriLia = qRelays[qRelays.indexOf(fragment.torriLia)]
                // The UI is rebuilt only when the system and its relay list are both non-null.
                fragment.initUi()
            }
        }
    }
}
