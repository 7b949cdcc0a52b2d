/*
 * Feeds observed values to one of three static EnvoyDiagnosticFragment handlers, picked by the
 * selector stored at construction.
 */
package app.selrobex.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.selrobex.EnvoyDiagnosticFragment;

public final class EnvoyDiagnosticObserver
        implements Observer
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final EnvoyDiagnosticFragment fragment;

    // Initialization
    public EnvoyDiagnosticObserver(EnvoyDiagnosticFragment fragment, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        // Cases 0 and 1 both cast the value to String, for the loading dialog and the error
        // message. Any other selector expects a Boolean connection flag.
        switch ($$selector) {
        case 0: EnvoyDiagnosticFragment.showLoadingDialog(fragment, (String) it); break;
        case 1: EnvoyDiagnosticFragment.onErrorMessageChanged(fragment, (String) it); break;
        default: EnvoyDiagnosticFragment.onPhoneEnvoyConnectedChanged(fragment, (Boolean) it); break;
        }
    }
}
