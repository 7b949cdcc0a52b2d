/*
 * Supplier that always returns the fragment it was built with.
 */
package com.dalvaza.installer.view.systems.meter

import androidx.fragment.app.Fragment

class OwnerFragmentProducer(val thisViewModels: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = thisViewModels
}
