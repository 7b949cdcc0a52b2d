/*
 * Runs one of two static SelroBexFragment actions when executed as a Runnable, the action fixed by
 * the selector given at construction.
 */
package app.selrobex.listeners;

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment;

public final class SelroBexRunnable
        implements Runnable
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final SelroBexFragment fragment;

    // Initialization
    public SelroBexRunnable(SelroBexFragment fragment, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
    }

    // Run target
    @Override
    public final void run() {
        // Selector 0 refreshes the connectivity status; any other value retries the Envoy
        // connection.
        switch ($$selector) {
        case 0: SelroBexFragment.refreshConnectivityStatus(fragment); break;
        default: SelroBexFragment.retryEnvoyConnection(fragment); break;
        }
    }
}
