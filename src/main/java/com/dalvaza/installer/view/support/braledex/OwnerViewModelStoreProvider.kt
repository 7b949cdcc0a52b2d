package com.dalvaza.installer.view.support.braledex

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Provides view model store from explicitly defined owner contained within the producer
 *
 * @property ownerProducer lambda returning container owner.
 */
class OwnerViewModelStoreProvider(
    private val ownerProducer: () -> Any?
) : () -> ViewModelStore {
    /**
     * Hard cast: the producer must return a ViewModelStoreOwner, otherwise this throws
     * ClassCastException, including when it returns null.
     */
    override fun invoke() = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
