/*
 * Supplies the ViewModel store of whatever owner the producer returns, and resolves that owner
 * again on every invocation.
 */
package com.dalvaza.installer.view.systems.validation

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer.invoke().viewModelStore
    }
}
