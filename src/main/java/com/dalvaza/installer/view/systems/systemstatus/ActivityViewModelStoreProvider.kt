/*
 * Returns the host activity's ViewModelStore on each call; requireActivity throws while the
 * fragment is not attached.
 */
package com.dalvaza.installer.view.systems.systemstatus

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

private class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
