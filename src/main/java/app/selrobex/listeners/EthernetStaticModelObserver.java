package app.selrobex.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.selrobex.SelroBexViewModel;
import com.dalvaza.installer.view.systems.selrobex.EthernetStaticFragment;

/**
 * Observers for {@link com.dalvaza.installer.view.systems.selrobex.EthernetStaticFragment}
 */
public final class EthernetStaticModelObserver implements Observer {

    /** Reference to the view model */
    public final SelroBexViewModel viewModel;
    /** Reference to the parent fragment */
    public final EthernetStaticFragment fragment;
    /** Mode indicating which observer handler to invoke. */
    public final int mode;

    /**
     * Constructor
     *
     * @param fragment  {@link com.dalvaza.installer.view.systems.selrobex.EthernetStaticFragment}
     * @param viewModel {@link com.dalvaza.installer.view.systems.selrobex.SelroBexViewModel}
     * @param mode      indicating which observer handler to invoke
     */
    public EthernetStaticModelObserver(EthernetStaticFragment fragment, SelroBexViewModel viewModel, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public final void onChanged(Object o) {
        // Mode 0 expects a String API error and every other mode a Boolean success flag; the cast
        // fails with ClassCastException if the observed type does not match the mode.
        switch (mode) {
            case 0:
                EthernetStaticFragment.showApiError(fragment, viewModel, (
                        java.lang.String)
                        o
                );
                break;
            default:
                // A null value reaches the handler as a null Boolean, so unboxing it there would
                // throw NullPointerException.
                EthernetStaticFragment.showStaticIpSuccess(fragment, viewModel, (
                        java.lang.Boolean)
                        o
                );
                break;
        }
    }
}
