/*
 * Supplies a ViewModel factory: the owner's default factory when the owner offers one, otherwise
 * the fragment's own default factory. The owner is fetched again on every call.
 */
package com.dalvaza.installer.view.systems.daltenor

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProducer(
    private val ownerProducer: () -> Any, private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke() = (ownerProducer() as? HasDefaultViewModelProviderFactory)
        ?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
}
