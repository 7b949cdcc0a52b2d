package app.selrobex.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.selrobex.EthernetDHCPFragment;

/**
 * Observers for {@link com.dalvaza.installer.view.systems.selrobex.EthernetDHCPFragment}
 */
public final class EthernetDhcpObserver implements Observer {

    /** Reference to the parent fragment */
    public final EthernetDHCPFragment fragment;
    /** Mode indicating which observer handler to invoke. */
    public final int mode;

    /**
     * Constructor
     *
     * @param fragment {@link com.dalvaza.installer.view.systems.selrobex.EthernetDHCPFragment}
     * @param mode     indicating which observer handler to invoke
     */
    public EthernetDhcpObserver(EthernetDHCPFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        // Modes 0 and 1 route to the error and status handlers; any other value goes to the info
        // handler, so all three expect a String and a non-String value throws ClassCastException.
        switch (mode) {
            case 0:
                EthernetDHCPFragment.onErrorMessageChanged(fragment, (
                        java.lang.String)
                        o
                );
                break;
            case 1:
                EthernetDHCPFragment.onStatusMessageChanged(fragment, (
                        java.lang.String)
                        o
                );
                break;
            default:
                EthernetDHCPFragment.onInfoMessageChanged(fragment, (
                        java.lang.String)
                        o
                );
                break;
        }
    }
}
