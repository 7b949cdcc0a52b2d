package app.selrobex.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.selrobex.EthernetStaticFragment;

/**
 * Observers for {@link com.dalvaza.installer.view.systems.selrobex.EthernetStaticFragment}
 */
public final class EthernetStaticObserver implements Observer {

    /** Reference to the parent fragment */
    public final EthernetStaticFragment fragment;
    /** Mode indicating which observer handler to invoke. */
    public final int mode;

    /**
     * Constructor
     *
     * @param fragment {@link com.dalvaza.installer.view.systems.selrobex.EthernetStaticFragment}
     * @param mode     indicating which observer handler to invoke
     */
    public EthernetStaticObserver(EthernetStaticFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        // Modes 0 to 5 route to the loading message, gateway, IP address, primary DNS, secondary DNS
        // and netmask handlers; every other value applies the Ethernet type.
        switch (mode) {
            case 0:
                // All seven handlers receive a String, so each observed value must be a String or
                // null, otherwise the cast throws ClassCastException.
                EthernetStaticFragment.showLoading(fragment, (
                        java.lang.String)
                        o
                );
                break;
            case 1:
                EthernetStaticFragment.applyGateway(fragment, (
                        java.lang.String)
                        o
                );
                break;
            case 2:
                EthernetStaticFragment.applyIpAddress(fragment, (
                        java.lang.String)
                        o
                );
                break;
            case 3:
                EthernetStaticFragment.applyPrimaryDns(fragment, (
                        java.lang.String)
                        o
                );
                break;
            case 4:
                EthernetStaticFragment.applySecondaryDns(fragment, (
                        java.lang.String)
                        o
                );
                break;
            case 5:
                EthernetStaticFragment.applyNetmask(fragment, (
                        java.lang.String)
                        o
                );
                break;
            default:
                EthernetStaticFragment.applyEthType(fragment, (
                        java.lang.String)
                        o
                );
                break;
        }
    }
}
