/*
 * Supplies the host activity's default ViewModel factory when invoked, so ViewModels built with it
 * are scoped to the activity; requireActivity throws if the fragment is not attached.
 */
package com.dalvaza.installer.view.systems.systemdetails

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
