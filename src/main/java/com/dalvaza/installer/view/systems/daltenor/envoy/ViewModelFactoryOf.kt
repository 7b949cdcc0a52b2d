package com.dalvaza.installer.view.systems.daltenor.envoy

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

/**
 * Returns a factory getter that prefers the owner's default factory and falls back to this
 * fragment's own when the owner lacks one.
 */
fun Fragment.viewModelFactoryOf(ownerProducer: () -> Any): () -> ViewModelProvider.Factory {
    return {
        (ownerProducer() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: defaultViewModelProviderFactory
    }
}
