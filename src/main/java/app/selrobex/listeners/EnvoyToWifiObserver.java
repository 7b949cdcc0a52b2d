/*
 * Relays observed values to one of four static EnvoyToWifiFragment handlers, choosing by the
 * selector fixed at construction.
 */
package app.selrobex.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.envoy.EnvoyWirelessResponse;
import com.dalvaza.installer.view.systems.selrobex.EnvoyToWifiFragment;

public final class EnvoyToWifiObserver
        implements Observer
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final EnvoyToWifiFragment fragment;

    // Initialization
    public EnvoyToWifiObserver(EnvoyToWifiFragment fragment, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        // Cases 0 and 1 both expect a String, for loading text and API error text, and case 2
        // expects a wireless response. Any other selector reads the value as a Boolean success
        // flag, so a mismatched non-null value throws ClassCastException.
        switch ($$selector) {
        case 0: EnvoyToWifiFragment.onLoadingMessage(fragment, (String) it); break;
        case 1: EnvoyToWifiFragment.onApiErrorMessage(fragment, (String) it); break;
        case 2: EnvoyToWifiFragment.onWirelessResponse(fragment, (EnvoyWirelessResponse) it); break;
        default: EnvoyToWifiFragment.onConnectionSuccessful(fragment, (Boolean) it); break;
        }
    }
}
