/*
 * Returns the host activity's view model store, sharing view models at activity scope; throws
 * while the fragment is detached.
 */
package com.dalvaza.installer.view.sitelisting

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class SystemsListFragmentViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
