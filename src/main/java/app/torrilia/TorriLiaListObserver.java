/*
 * Forwards LiveData emissions to TorriLiaListFragment, sending either the observed list or a
 * message string to its handler according to the id given at construction.
 */
package app.torrilia;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.qrelayvalidation.TorriLiaListFragment;

import java.util.List;

public final class TorriLiaListObserver implements Observer {
    /**
     * 0 casts the value to a raw List, which leaves element types unchecked. Any other id casts to
     * String, so an id that does not match the observed stream fails with ClassCastException.
     */
    public final int classId;
    public final TorriLiaListFragment fragment;

    public TorriLiaListObserver(TorriLiaListFragment torriLiaListFragment, int i) {
        this.classId = i;
        this.fragment = torriLiaListFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.classId;
        TorriLiaListFragment torriLiaListFragment = this.fragment;
        switch (i) {
            case 0:
                TorriLiaListFragment.onTorriLiaListObserved(torriLiaListFragment, (List) obj);
                return;
            default:
                TorriLiaListFragment.onMessageObserved(torriLiaListFragment, (String) obj);
                return;
        }
    }
}
