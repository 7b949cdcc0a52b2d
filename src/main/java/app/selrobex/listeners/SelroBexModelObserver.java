/*
 * Relays observed values to six static SelroBexFragment handlers that also need the
 * SelroBexViewModel, choosing by the selector set at construction. Two constructors accept the
 * fragment and model in either order and store them the same way.
 */
package app.selrobex.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail;
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment;
import com.dalvaza.installer.view.systems.selrobex.SelroBexViewModel;

import kotlin.Pair;

public final class SelroBexModelObserver
        implements Observer
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final SelroBexFragment fragment;
    public final SelroBexViewModel model;

    // Initialization
    public SelroBexModelObserver(SelroBexFragment fragment, SelroBexViewModel model, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
        this.model = model;
    }

    // Secondary initialization
    public SelroBexModelObserver(SelroBexViewModel model, SelroBexFragment fragment, int selector) {
        // This constructor differs from the first only in parameter order. Both set the same three
        // fields, so either one works for any selector.
        this.$$selector = selector;
        this.model = model;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        // Case 0 expects a Pair, case 1 a String and case 2 a provision detail. Cases 3, 4 and the
        // default all read a Boolean, so any selector outside 0 to 4 reaches the retry handler.
        switch ($$selector) {
        case 0: SelroBexFragment.onNetworkConfigResult(fragment, model, (Pair) it); break;
        case 1: SelroBexFragment.onNetworkMessage(fragment, model, (String) it); break;
        // This is the only handler here that takes the model before the fragment; the others take
        // the fragment first.
        case 2: SelroBexFragment.onProvisionDetailChanged(model, fragment, (EnvoyProvisionDetail) it); break;
        case 3: SelroBexFragment.onConnectStatusChanged(fragment, model, (Boolean) it); break;
        case 4: SelroBexFragment.onReconnectRequired(fragment, model, (Boolean) it); break;
        default: SelroBexFragment.onRetryRequired(fragment, model, (Boolean) it); break;
        }
    }
}
