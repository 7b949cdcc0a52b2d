/*
 * Returns the fragment it was built with on every call.
 */
package com.dalvaza.installer.view.systems.zallerio

import androidx.fragment.app.Fragment

internal class OwnerFragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
