/*
 * Function object returning the host activity's default view model factory; calling it throws if
 * the fragment is not attached to an activity.
 */
package com.dalvaza.installer.view.sitelisting

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class SystemsListFragmentViewModelFactoryProvider(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
