/*
 * Closes the diagnostic screen by forwarding a click to the host activity's back handling.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.EnvoyDiagnosticFragment
import android.view.View

class NavigationBarClickListener(private val fragment: EnvoyDiagnosticFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.activity?.onBackPressed()
    }
}
