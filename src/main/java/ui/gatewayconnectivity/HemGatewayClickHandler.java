/*
 * Forwards a click to one of three static handlers on a HemGatewayConnectivityFragment, chosen by
 * the id given at construction.
 */
package ui.gatewayconnectivity;

import android.view.View;

import com.dalvaza.installer.view.systems.gatewayconnectivity.HemGatewayConnectivityFragment;

public final class HemGatewayClickHandler implements View.OnClickListener {

    public final int id;
    public final HemGatewayConnectivityFragment fragment;

    // id selects which fragment handler the click is forwarded to
    public HemGatewayClickHandler(HemGatewayConnectivityFragment fragment, int id) {
        this.id = id;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        // Uses nested if tests rather than a switch but routes the same way: 0 runs j, 1 runs f,
        // and any other id runs i.
        int action = this.id;
        if (action != 0) {
            if (action != 1) {
                HemGatewayConnectivityFragment.i(this.fragment, view);
                return;
            }

            HemGatewayConnectivityFragment.f(this.fragment, view);
        } else {
            HemGatewayConnectivityFragment.j(this.fragment, view);
        }

    }
}
