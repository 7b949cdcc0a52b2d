package app.selrobex.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.selrobex.SelroBexViewModel;
import com.dalvaza.installer.view.systems.selrobex.EthernetDHCPFragment;

/**
 * Observers for {@link com.dalvaza.installer.view.systems.selrobex.EthernetDHCPFragment}
 */
public final class EthernetDhcpModelObserver implements Observer {

    /** Reference to the view model */
    public final SelroBexViewModel viewModel;
    /** Reference to the parent fragment */
    public final EthernetDHCPFragment fragment;
    /** Mode indicating which observer handler to invoke. */
    public final int mode;

    /**
     * Constructor
     *
     * @param fragment  {@link com.dalvaza.installer.view.systems.selrobex.EthernetDHCPFragment}
     * @param viewModel {@link com.dalvaza.installer.view.systems.selrobex.SelroBexViewModel}
     * @param mode      indicating which observer handler to invoke
     */
    public EthernetDhcpModelObserver(EthernetDHCPFragment fragment, SelroBexViewModel viewModel, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public final void onChanged(Object o) {
        // Mode 0 carries a String API error and any other mode a Boolean DHCP result; registering
        // the wrong mode on a LiveData throws ClassCastException on the first emitted value.
        switch (mode) {
            case 0:
                EthernetDHCPFragment.onApiErrorChanged(fragment, viewModel, (
                        java.lang.String)
                        o
                );
                break;
            default:
                // The view model is passed through unchanged so the handler can act on it after
                // the result arrives; a null Boolean reaches the handler as null.
                EthernetDHCPFragment.onDhcpResultChanged(fragment, viewModel, (
                        java.lang.Boolean)
                        o
                );
                break;
        }
    }
}
