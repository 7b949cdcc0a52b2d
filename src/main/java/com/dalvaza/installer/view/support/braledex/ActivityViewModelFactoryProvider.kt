package com.dalvaza.installer.view.support.braledex

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Provides view model ViewModelProvider.Factory from any fragment interacting with the view model within this activity
 *
 * @property thisActivityViewModels the owned fragment which defined this lambda.
 */
class ActivityViewModelFactoryProvider(
    private val thisActivityViewModels: Fragment
) : () -> ViewModelProvider.Factory {
    /**
     * Runs only when invoked, so requireActivity throws if the fragment is not attached to an
     * activity at that moment.
     */
    override fun invoke() = thisActivityViewModels.requireActivity().defaultViewModelProviderFactory
}
