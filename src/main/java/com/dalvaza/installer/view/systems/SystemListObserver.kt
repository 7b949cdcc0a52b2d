/*
 * On every system-list change, ignores the list itself and rebuilds the fragment's currentData
 * from its enSystem id, possibly null, passing -1.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import androidx.lifecycle.Observer

class SystemListObserver(private val fragment: EditSystemDetailsFragment) : Observer<List<Any>?> {
    override fun onChanged(systems: List<Any>?) {
        val currentSystem = fragment.enSystem
        fragment.currentData = fragment.generateSystemObject(currentSystem?.systemId, -1)
    }
}
