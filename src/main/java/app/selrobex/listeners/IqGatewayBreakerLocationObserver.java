/*
 * Forwards each observed value, together with the stored fragment, to one of four static handlers
 * on IqGatewayBreakerLocationCheckFragment, choosing the handler by the mode fixed at
 * construction. The mode given when an instance is made must match the type that its observed
 * stream emits.
 */
package app.selrobex.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse;
import com.dalvaza.installer.view.systems.selrobex.IqGatewayBreakerLocationCheckFragment;

/**
 * Observers for {@link com.dalvaza.installer.view.systems.selrobex.IqGatewayBreakerLocationCheckFragment}
 */
public final class IqGatewayBreakerLocationObserver implements Observer {

    /** Reference to the parent fragment */
    public final IqGatewayBreakerLocationCheckFragment fragment;
    /** Mode indicating which observer handler to invoke. */
    public final int mode;

    /**
     * Constructor
     *
     * @param fragment {@link com.dalvaza.installer.view.systems.selrobex.IqGatewayBreakerLocationCheckFragment}
     * @param mode     indicating which observer handler to invoke
     */
    public IqGatewayBreakerLocationObserver(IqGatewayBreakerLocationCheckFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        // Mode 0 expects error text, 1 status text, 2 a MeterReadingsResponse and any other mode a
        // Boolean; a value of another type throws ClassCastException, while null passes the cast
        // unchanged.
        switch (mode) {
            case 0:
                IqGatewayBreakerLocationCheckFragment.onErrorMessageChanged(fragment, (
                        java.lang.String)
                        o
                );
                break;
            case 1:
                IqGatewayBreakerLocationCheckFragment.onStatusMessageChanged(fragment, (
                        java.lang.String)
                        o
                );
                break;
            case 2:
                IqGatewayBreakerLocationCheckFragment.onMeterReadingsChanged(fragment, (
                        MeterReadingsResponse)
                        o
                );
                break;
            // Any other mode, such as 3 or -1, lands here as a check result.
            default:
                IqGatewayBreakerLocationCheckFragment.onCheckResultChanged(fragment, (
                        java.lang.Boolean)
                        o
                );
                break;
        }
    }
}
