/*
 * Forwards a view click, with the clicked view, to either the back-navigation handler or the
 * thumbnail handler of an EnvoyConnectHelpFragment.
 */
package app.selrobex.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.selrobex.EnvoyConnectHelpFragment;

public final class EnvoyConnectHelpClickListener
        implements View.OnClickListener
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final EnvoyConnectHelpFragment fragment;

    // Initialization
    public EnvoyConnectHelpClickListener(EnvoyConnectHelpFragment fragment, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Selector 0 picks back navigation; every other value, including negatives, goes to the
        // thumbnail handler.
        switch ($$selector) {
        case 0: EnvoyConnectHelpFragment.onBackNavigationClicked(fragment, it); break;
        default: EnvoyConnectHelpFragment.onThumbnailClicked(fragment, it); break;
        }
    }
}
