/*
 * Sends clicks from the integrated gateway provisioning screen to one of two static handlers on
 * its fragment, chosen by kind.
 */
package provision;

import android.view.View;

import com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionFragment;

public final class IntegratedGatewayClickListener implements View.OnClickListener {

    // selects which fragment handler receives the click
    public final int kind;
    public final IntegratedGatewayProvisionFragment fragment;

    public IntegratedGatewayClickListener(final IntegratedGatewayProvisionFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        // Only kind 0 reaches the primary action. Any other value, not just 1, triggers the
        // secondary handler.
        switch (this.kind) {
            case 0:
                IntegratedGatewayProvisionFragment.onPrimaryActionClick(this.fragment, view);
                break;
            default:
                IntegratedGatewayProvisionFragment.onSecondaryActionClick(this.fragment, view);
                break;
        }
    }
}
