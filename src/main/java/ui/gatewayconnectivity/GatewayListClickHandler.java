/*
 * Forwards a click to one of five static handlers on a GatewayConnectivityListFragment, chosen by
 * the id set at construction, so one listener class can serve several buttons on that screen.
 */
package ui.gatewayconnectivity;

import android.view.View;

import com.dalvaza.installer.view.systems.gatewayconnectivity.GatewayConnectivityListFragment;

public final class GatewayListClickHandler implements View.OnClickListener {

    public final int id;
    public final GatewayConnectivityListFragment fragment;

    // id selects which fragment handler the click is forwarded to
    public GatewayListClickHandler(GatewayConnectivityListFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        // Ids 0 to 3 map to their own handlers in the order h, f, e, k; any other id, such as 4,
        // runs the default handler j.
        switch (this.id) {
            case 0:
                GatewayConnectivityListFragment.h(this.fragment, view);
                return;
            case 1:
                GatewayConnectivityListFragment.f(this.fragment, view);
                return;
            case 2:
                GatewayConnectivityListFragment.e(this.fragment, view);
                return;
            case 3:
                GatewayConnectivityListFragment.k(this.fragment, view);
                return;
            default:
                GatewayConnectivityListFragment.j(this.fragment, view);
        }
    }
}
