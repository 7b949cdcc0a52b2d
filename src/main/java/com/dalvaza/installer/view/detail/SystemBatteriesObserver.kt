/*
 * Keeps the AC battery detail fragment in step with system updates by swapping in the matching
 * battery from the new list, then redrawing.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment
import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.EnSystem

class SystemBatteriesObserver<T>(private val fragment: AcBatteryDetailFragment) : Observer<T> {

    override fun onChanged(value: T) {
        // Take the battery's updated entry from the new system and redraw.
        val system = value as EnSystem?
        if (system != null && system.batteries != null) {
            val batList = system.batteries!!
            // indexOf finds the entry equal to the current battery, so the match depends on that
            // type's equals.
            fragment.battery = batList[batList.indexOf(fragment.battery)]
            fragment.initUi()
        }
    }

}
