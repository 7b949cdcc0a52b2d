package app.selrobex.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.selrobex.EnvoyToWifiFragment;

/**
 * Lambda click listeners for {@link com.dalvaza.installer.view.systems.selrobex.EnvoyToWifiFragment}
 */
public final class EnvoyToWifiClickListener implements View.OnClickListener {

    /** Reference to the parent fragment */
    public final EnvoyToWifiFragment fragment;
    /** Mode indicating which click handler to invoke. */
    public final int mode;

    /**
     * Constructor
     *
     * @param fragment {@link com.dalvaza.installer.view.systems.selrobex.EnvoyToWifiFragment}
     * @param mode     indicating which click handler to invoke
     */
    public EnvoyToWifiClickListener(EnvoyToWifiFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 is refresh networks and 1 to 5 are the SSID field, SSID container, connect,
        // forget and select-another; any other value, including negatives, falls to the
        // back-navigation handler, so a mistyped mode fails silently instead of throwing.
        switch (mode) {
            case 0:
                // The handlers are static and take the fragment explicitly, so this listener holds
                // a strong reference to the fragment for as long as the view keeps it.
                fragment.onRefreshNetworksClick(view);
                break;
            case 1:
                fragment.onSsidFieldClick(view);
                break;
            case 2:
                fragment.onSsidContainerClick(view);
                break;
            case 3:
                fragment.onConnectButtonClick(view);
                break;
            case 4:
                fragment.onForgetNetworkClick(view);
                break;
            case 5:
                fragment.onSelectAnotherNetworkClick(view);
                break;
            default:
                fragment.onNavigationBackClick(view);
                break;
        }
    }
}
