/*
 * Supplies a view model factory by calling the owner producer on each call; it uses that owner's
 * default factory when the owner has one, and otherwise the given fragment's default factory.
 */
package com.dalvaza.installer.view.systems.meter

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryProducer(val ownerProducer: () -> ViewModelStoreOwner, val thisViewModels: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerProducer()
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelProviderFactory
        } else {
            thisViewModels.defaultViewModelProviderFactory
        }
    }
}
