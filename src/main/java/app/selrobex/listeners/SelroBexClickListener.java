/*
 * Maps a view click on a SelroBexFragment screen to one of twelve static fragment handlers, each
 * receiving the fragment and the clicked view. Each instance serves one button, and the selector
 * passed to the constructor fixes which handler it calls.
 */
package app.selrobex.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment;

public final class SelroBexClickListener
        implements View.OnClickListener
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final SelroBexFragment fragment;

    // Initialization
    public SelroBexClickListener(SelroBexFragment fragment, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Selectors 0 to 10 each name one handler. Selector 11 and any out-of-range value, such as
        // 12 or -1, reach the connection-details handler, so a mistyped selector runs that action
        // instead of failing.
        switch ($$selector) {
        case 0: SelroBexFragment.onNavigationBackClick(fragment, it); break;
        case 1: SelroBexFragment.onWifiOptionClick(fragment, it); break;
        case 2: SelroBexFragment.onEthernetOptionClick(fragment, it); break;
        case 3: SelroBexFragment.onCellularOptionClick(fragment, it); break;
        case 4: SelroBexFragment.onDiagnosticsClick(fragment, it); break;
        case 5: SelroBexFragment.onHelpClick(fragment, it); break;
        case 6: SelroBexFragment.onApModeClick(fragment, it); break;
        case 7: SelroBexFragment.onRefreshClick(fragment, it); break;
        case 8: SelroBexFragment.onDisconnectClick(fragment, it); break;
        case 9: SelroBexFragment.onScanNetworksClick(fragment, it); break;
        case 10: SelroBexFragment.onManualNetworkClick(fragment, it); break;
        default: SelroBexFragment.onConnectionDetailsClick(fragment, it); break;
        }
    }
}
