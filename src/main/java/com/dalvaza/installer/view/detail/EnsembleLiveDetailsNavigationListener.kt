/*
 * A click triggers the host activity's back navigation, and does nothing if the fragment is
 * detached.
 */
package com.dalvaza.installer.view.detail

import android.view.View

class EnsembleLiveDetailsNavigationListener(
    private val fragment: EnsembleLiveDetailsFragment,
    systemId: String?
) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.activity?.onBackPressed()
    }
}
