/*
 * Returns the host activity's ViewModelStore when invoked, so ViewModels kept there outlive this
 * fragment; requires an attached fragment.
 */
package com.dalvaza.installer.view.systems.systemdetails

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
