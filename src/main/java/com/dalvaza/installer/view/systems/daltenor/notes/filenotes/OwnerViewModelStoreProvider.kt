package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Provides the view model store of the produced owner.
 */
class OwnerViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    /**
     * The owner is produced on each call, so the store follows whatever the producer returns at
     * that moment.
     */
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
