/*
 * Picks a ViewModelProvider factory lazily: the produced owner's default factory when it offers
 * one, otherwise the given fragment's default factory.
 */
package com.dalvaza.installer.view.systems.provision

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelFactoryProducer(
    private val ownerProducer: () -> ViewModelStoreOwner?,
    private val thisViewModels: Fragment
) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // A null owner, or one without a default factory, falls back to the fragment.
        return (ownerProducer() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: thisViewModels.defaultViewModelProviderFactory
    }
}
