/*
 * Resolves a view model factory lazily, calling ownerProducer again on every invoke.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

/**
 * Provides the produced owner's default factory, falling back to the fragment's one.
 */
class OwnerViewModelFactoryProvider(
    private val ownerProducer: () -> Any,
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    /**
     * If the produced owner does not implement HasDefaultViewModelProviderFactory, the safe cast
     * gives null and the fragment's own default factory is used.
     */
    override fun invoke(): ViewModelProvider.Factory =
        (ownerProducer() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}
