/*
 * Routes a view click on an EnvoyToEthernetFragment to either its back-navigation handler or its
 * IP-switch handler.
 */
package app.selrobex.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.selrobex.EnvoyToEthernetFragment;

public final class EnvoyToEthernetClickListener
        implements View.OnClickListener
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final EnvoyToEthernetFragment fragment;

    // Initialization
    public EnvoyToEthernetClickListener(EnvoyToEthernetFragment fragment, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Selector 0 navigates back; any other value, including negatives, runs the IP-switch
        // handler with the clicked view.
        switch ($$selector) {
        case 0: EnvoyToEthernetFragment.onNavigationBackClicked(fragment, it); break;
        default: EnvoyToEthernetFragment.onSwitchIpClicked(fragment, it); break;
        }
    }
}
