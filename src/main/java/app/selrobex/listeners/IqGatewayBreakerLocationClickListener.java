package app.selrobex.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.selrobex.IqGatewayBreakerLocationCheckFragment;

/**
 * Lambda click listeners for {@link com.dalvaza.installer.view.systems.selrobex.IqGatewayBreakerLocationCheckFragment}
 */
public final class IqGatewayBreakerLocationClickListener implements View.OnClickListener {

    /** Reference to the parent fragment */
    public final IqGatewayBreakerLocationCheckFragment fragment;
    /** Mode indicating which click handler to invoke. */
    public final int mode;

    /**
     * Constructor
     *
     * @param fragment {@link com.dalvaza.installer.view.systems.selrobex.IqGatewayBreakerLocationCheckFragment}
     * @param mode     indicating which click handler to invoke
     */
    public IqGatewayBreakerLocationClickListener(IqGatewayBreakerLocationCheckFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 runs the primary action; every other value runs the secondary action, so there is
        // no invalid mode and no error for one.
        switch (mode) {
            case 0:
                IqGatewayBreakerLocationCheckFragment.onPrimaryActionClick(fragment, view);
                break;
            default:
                IqGatewayBreakerLocationCheckFragment.onSecondaryActionClick(fragment, view);
                break;
        }
    }
}
