package com.dalvaza.installer.view.detail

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
                // indexOf depends on Inverter equality; if the current inverter is absent, it
                // returns -1 and get throws.
                inverters.get(inverters.indexOf(this@SystemObserver.fragment.inverter))
                    .also {
                        this@SystemObserver.fragment.inverter = it
                        // The UI is rebuilt from the updated inverter object.
                        this@SystemObserver.fragment.initUi()
                    }
            }
        }
    }
}
