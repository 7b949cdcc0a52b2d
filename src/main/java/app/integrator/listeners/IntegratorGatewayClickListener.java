/*
 * Routes a view click to one of five static handlers on IntegratorGatewayDetailsFragment, picked
 * by the selector fixed at construction, so one class can serve several buttons with one instance
 * per button.
 */
package app.integrator.listeners;

import android.view.View;

import com.dalvaza.installer.integratorgateway.IntegratorGatewayDetailsFragment;

public final class IntegratorGatewayClickListener implements View.OnClickListener {
    /**
     * Selects which click handler of the fragment is called (0-3, anything else uses the last one).
     */
    public final int selector;
    /**
     * The fragment passed as the first argument to every handler; the listener keeps a reference
     * to it for as long as the listener itself is kept.
     */
    public final IntegratorGatewayDetailsFragment fragment;

    public IntegratorGatewayClickListener(IntegratorGatewayDetailsFragment integratorGatewayDetailsFragment, int i) {
        this.selector = i;
        this.fragment = integratorGatewayDetailsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        IntegratorGatewayDetailsFragment integratorGatewayDetailsFragment = this.fragment;
        // Selectors 0 to 3 pick the marker, support log, cloud connection log and restart
        // handlers; a negative or larger value, such as 7, falls to the default and edits the
        // title.
        switch (i) {
            case 0:
                // Each case returns straight after its call, so exactly one handler runs per
                // click.
                IntegratorGatewayDetailsFragment.onEditMarkerButtonClick(integratorGatewayDetailsFragment, view);
                return;
            case 1:
                IntegratorGatewayDetailsFragment.onEditSupportLogButtonClick(integratorGatewayDetailsFragment, view);
                return;
            case 2:
                IntegratorGatewayDetailsFragment.onEditCloudConnectionLogClick(integratorGatewayDetailsFragment, view);
                return;
            case 3:
                IntegratorGatewayDetailsFragment.onEditRestartGatewayButtonClick(integratorGatewayDetailsFragment, view);
                return;
            default:
                IntegratorGatewayDetailsFragment.onEditTitleClick(integratorGatewayDetailsFragment, view);
                return;
        }
    }
}
