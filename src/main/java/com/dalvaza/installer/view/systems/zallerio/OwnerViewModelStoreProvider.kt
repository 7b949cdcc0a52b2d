/*
 * Returns the produced owner's ViewModelStore; the cast throws ClassCastException if that owner is
 * not a ViewModelStoreOwner.
 */
package com.dalvaza.installer.view.systems.zallerio

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class OwnerViewModelStoreProvider(private val ownerProducer: () -> Any) : () -> ViewModelStore {
    override fun invoke() = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
