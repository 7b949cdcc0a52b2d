/*
 * Returns the view model store of whichever owner the producer yields, calling the producer afresh
 * on each invocation.
 */
package com.dalvaza.installer.view.systems.provision

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
