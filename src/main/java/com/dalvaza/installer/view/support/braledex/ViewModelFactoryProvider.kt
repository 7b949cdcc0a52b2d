package com.dalvaza.installer.view.support.braledex

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

/**
 * Provides view model factory with a fallback. Uses the owner's default factory if the owner provides one,
 * otherwise falls back to the default factory of this fragment.
 *
 * @property ownerProducer lambda returning the view model owner.
 * @property thisViewModels the owned fragment which defined this lambda.
 */
class ViewModelFactoryProvider(
    private val ownerProducer: () -> Any?,
    private val thisViewModels: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerProducer()

        // A null owner, or one without a default factory, falls back to this fragment's factory,
        // so a factory is always returned; no cast is forced here.
        return ((owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory)
            ?: thisViewModels.defaultViewModelProviderFactory
    }
}
