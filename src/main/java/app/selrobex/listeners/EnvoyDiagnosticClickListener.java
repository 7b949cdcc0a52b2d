/*
 * Dispatches clicks on an EnvoyDiagnosticFragment screen to its ping, connect-check, route-check
 * or back handler, the choice fixed for each instance by the constructor's selector.
 */
package app.selrobex.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.selrobex.EnvoyDiagnosticFragment;

public final class EnvoyDiagnosticClickListener
        implements View.OnClickListener
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final EnvoyDiagnosticFragment fragment;

    // Initialization
    public EnvoyDiagnosticClickListener(EnvoyDiagnosticFragment fragment, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Values 0 to 2 select the three diagnostic checks in that order; any other value, not
        // just 3, means back navigation.
        switch ($$selector) {
        case 0: EnvoyDiagnosticFragment.onPingClick(fragment, it); break;
        case 1: EnvoyDiagnosticFragment.onNetworkConnectCheckClick(fragment, it); break;
        case 2: EnvoyDiagnosticFragment.onNetworkRouteCheckClick(fragment, it); break;
        default: EnvoyDiagnosticFragment.onNavigationBackClick(fragment, it); break;
        }
    }
}
