package com.dalvaza.installer.view.systems.validation

import androidx.fragment.app.Fragment

/**
 * Returns dedicated fragment for the ViewModel
 */
class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    /**
     * Always returns the same fragment it was built with.
     */
    override fun invoke(): Fragment {
        return fragment
    }
}
