/*
 * Returns the same fragment instance on every call, for code expecting a fragment producer.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

import androidx.fragment.app.Fragment

/**
 * Provides the given fragment.
 */
class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
