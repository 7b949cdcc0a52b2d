package com.dalvaza.installer.view.systems.daltenor.envoy

import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment

/**
 * Returns a click action that opens a new SelroBexFragment on MainActivity, using the system data
 * current at click time.
 */
fun EnvoyDetailsFragment.selroBexClickAction(): () -> Unit {
    return {
        (activity as? MainActivity)?.addFragment(
            SelroBexFragment.newInstance(
                viewModel?.systemData?.value, false,
                fragmentNavigationListener
            ), true, true
        )
    }
}
