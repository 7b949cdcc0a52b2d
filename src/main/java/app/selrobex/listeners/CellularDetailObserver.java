/*
 * Relays observed values to one of three static CellularDetailFragment handlers, choosing by the
 * selector set in the constructor and casting the value to the handler's parameter type.
 */
package app.selrobex.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.CellularResponse;
import com.dalvaza.installer.view.systems.selrobex.CellularDetailFragment;

public final class CellularDetailObserver
        implements Observer
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final CellularDetailFragment fragment;

    // Initialization
    public CellularDetailObserver(CellularDetailFragment fragment, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        // Case 0 expects a Boolean and case 1 a CellularResponse. Any other selector treats the
        // value as a String message, so a wrong selector shows up as ClassCastException on a
        // non-null value.
        switch ($$selector) {
        case 0: CellularDetailFragment.onPhoneEnvoyConnectedChanged(fragment, (Boolean) it); break;
        case 1: CellularDetailFragment.onCellularInfoChanged(fragment, (CellularResponse) it); break;
        default: CellularDetailFragment.showMessageDialog(fragment, (String) it); break;
        }
    }
}
