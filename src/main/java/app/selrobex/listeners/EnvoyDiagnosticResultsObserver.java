/*
 * Forwards observed diagnostic output to one of five static EnvoyDiagnosticResultsFragment display
 * methods, chosen by the constructor's selector. The value is cast to the type that method takes.
 */
package app.selrobex.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.EnvoyNetworkConnectCheckResponse;
import com.dalvaza.installer.core.data.envoy.EnvoyPingResponse;
import com.dalvaza.installer.view.systems.selrobex.EnvoyDiagnosticResultsFragment;

import java.util.List;

public final class EnvoyDiagnosticResultsObserver
        implements Observer
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final EnvoyDiagnosticResultsFragment fragment;

    // Initialization
    public EnvoyDiagnosticResultsObserver(EnvoyDiagnosticResultsFragment fragment, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        // Cases 0 and 1 take String messages, case 2 a ping response and case 3 a network connect
        // response. Any other selector treats the value as a raw List of route results, so element
        // types are not checked at this cast.
        switch ($$selector) {
        case 0: EnvoyDiagnosticResultsFragment.showDialogMessage(fragment, (String) it); break;
        case 1: EnvoyDiagnosticResultsFragment.showApiErrorDialog(fragment, (String) it); break;
        case 2: EnvoyDiagnosticResultsFragment.showPingResults(fragment, (EnvoyPingResponse) it); break;
        case 3: EnvoyDiagnosticResultsFragment.showNetworkConnectResults(fragment, (EnvoyNetworkConnectCheckResponse) it); break;
        default: EnvoyDiagnosticResultsFragment.showNetworkRouteResults(fragment, (List) it); break;
        }
    }
}
