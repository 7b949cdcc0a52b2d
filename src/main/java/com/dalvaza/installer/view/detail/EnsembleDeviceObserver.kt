/*
 * Stores each emitted device on the fragment, null included, then refreshes the backup type
 * display from it.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.EnsembleDevice

class EnsembleDeviceObserver<T>(private val fragment: SolrovoDetailFragment) : Observer<T> {
    override fun onChanged(t: T?) {
        fragment.ensembleDevice = t as EnsembleDevice?
        fragment.updateBackupType()
    }
}
