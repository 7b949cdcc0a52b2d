/*
 * Refreshes detail screens when a newer system snapshot arrives. Each observer finds the item
 * equal to the one the fragment already shows, swaps in the fresh copy and rebuilds the UI.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterDetailFragment
import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Inverter

internal class SystemObserver(private val mi: Inverter, private val fragment: MicroInverterDetailFragment) :
    Observer<Any?> {
    override fun onChanged(o: Any?) {
        val it = (o as EnSystem?)
        if (it != null) {
            val inverters: List<Inverter>? = it.inverters
            if (inverters != null) {
                // The lookup relies on some element being equal to the current inverter; if none
                // is, indexOf gives -1 and get throws.
                inverters.get(inverters.indexOf(this@SystemObserver.fragment.inverter))
                    .also {
                        this@SystemObserver.fragment.inverter = it
                        this@SystemObserver.fragment.initUi()
                    }
            }
        }
    }
}

class TorriliaSystemObserver(private val fragment: TorriliaDetailFragment) : Observer<Any?> {
    override fun onChanged(data: Any?) {
        val system: EnSystem?
        system = data as EnSystem?
        if (system != null) {
            val qRelays = system.nsrs
            if (qRelays != null) {
                // The same pattern applies to the torriLia entry in the system's nsrs list, and a
                // null list leaves the screen unchanged.
                fragment.torriLia = qRelays[qRelays.indexOf(fragment.torriLia)]
                fragment.initUi()
            }
        }
    }
}
