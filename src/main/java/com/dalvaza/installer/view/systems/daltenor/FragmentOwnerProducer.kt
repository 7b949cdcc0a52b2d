/*
 * Function object that returns the same fragment it was built with on every call.
 */
package com.dalvaza.installer.view.systems.daltenor

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
