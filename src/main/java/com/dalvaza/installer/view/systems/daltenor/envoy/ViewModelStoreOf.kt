package com.dalvaza.installer.view.systems.daltenor.envoy

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns a getter for the owner's store, which throws ClassCastException when the owner isn't a
 * ViewModelStoreOwner.
 */
fun viewModelStoreOf(ownerProducer: () -> Any): () -> ViewModelStore {
    return {
        (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
