/*
 * Returns the host activity's ViewModelStore on each call; requireActivity throws if the fragment
 * is not attached.
 */
package com.dalvaza.installer.view.systems.zallerio

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke() = fragment.requireActivity().viewModelStore
}
