/*
 * Passes each non-null Error emitted by the observed data to the fragment to display; null values
 * are ignored.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.Error

class ErrorObserver<T>(private val fragment: SolrovoDetailFragment) : Observer<T> {
    override fun onChanged(t: T?) {
        (t as Error?)?.let {
            fragment.showError(it)
        }
    }
}
