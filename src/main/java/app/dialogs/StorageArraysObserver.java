/*
 * Forwards observed values to StorageArraysFragment along with the stored fragment. Kind 0
 * delivers an ArrayList and every other kind delivers a Boolean.
 */
package app.dialogs;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.encharge.StorageArraysFragment;

import java.util.ArrayList;

public final class StorageArraysObserver implements Observer {
    // selects which fragment callback onChanged forwards to
    public final int kind;
    public final StorageArraysFragment fragment;

    public StorageArraysObserver(StorageArraysFragment storageArraysFragment, int i) {
        this.kind = i;
        this.fragment = storageArraysFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // A value of the wrong type for the chosen kind throws ClassCastException at this cast,
        // before the fragment's handler runs.
        switch (this.kind) {
            case 0:
                StorageArraysFragment.onViewCreated$lambda$4(this.fragment, (ArrayList) obj);
                return;
            default:
                StorageArraysFragment.onViewCreated$lambda$6(this.fragment, (Boolean) obj);
                return;
        }
    }
}
