/*
 * Supplies a deferred factory getter: the host activity's default factory, looked up only when
 * invoked.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

fun Fragment.activityViewModelFactoryProducer(): () -> ViewModelProvider.Factory {
    return { requireActivity().defaultViewModelProviderFactory }
}
