/*
 * Function object that returns the view model store of whichever owner the producer yields at the
 * moment it is called.
 */
package com.dalvaza.installer.view.systems.daltenor

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStore {
    override fun invoke() = ownerProducer().viewModelStore
}
