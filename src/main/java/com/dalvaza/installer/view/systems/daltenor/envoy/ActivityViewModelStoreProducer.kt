/*
 * Supplies a deferred getter for the host activity's ViewModelStore, read only when invoked.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

fun Fragment.activityViewModelStoreProducer(): () -> ViewModelStore {
    return { requireActivity().viewModelStore }
}
