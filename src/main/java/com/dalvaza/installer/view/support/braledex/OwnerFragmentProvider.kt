package com.dalvaza.installer.view.support.braledex

import androidx.fragment.app.Fragment

/**
 * Provides fragment reference from within a producer lambda
 *
 * @property thisViewModels the owned fragment defining and owning the viewModels delegate
 */
class OwnerFragmentProvider(
    private val thisViewModels: Fragment
) : () -> Fragment {
    /**
     * Returns the same fragment every time, making that fragment itself the view model owner.
     */
    override fun invoke() = thisViewModels
}
