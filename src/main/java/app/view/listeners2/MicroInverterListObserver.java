/*
 * Forwards LiveData values to one of three handlers on the micro-inverter list fragment. The kind
 * decides both the handler and the cast: a Boolean state, a List, or a String message.
 */
package app.view.listeners2;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.microvalidation.MicroInverterValidationListFragment;

import java.util.List;

public final class MicroInverterListObserver implements Observer {
    // Selects which handler of the fragment receives the value
    public final int kind;
    public final MicroInverterValidationListFragment fragment;

    public MicroInverterListObserver(MicroInverterValidationListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                MicroInverterValidationListFragment.onStateChanged(this.fragment, (Boolean) obj);
                return;
            case 1:
                // Cast to the raw List type, so the element type is not checked here, and a wrong
                // element type only fails where the handler reads an item.
                MicroInverterValidationListFragment.onListChanged(this.fragment, (List) obj);
                return;
            // Kind 2 and any unlisted kind treat the value as a String message.
            default:
                MicroInverterValidationListFragment.onMessageChanged(this.fragment, (String) obj);
                return;
        }
    }
}
