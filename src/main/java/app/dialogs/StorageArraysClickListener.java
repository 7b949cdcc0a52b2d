/*
 * Routes view clicks to three StorageArraysFragment handlers, one named under showMessage and two
 * under onViewCreated. Each receives the stored fragment and the clicked view.
 */
package app.dialogs;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.encharge.StorageArraysFragment;

public final class StorageArraysClickListener implements View.OnClickListener {
    // selects which fragment callback onClick forwards to
    public final int kind;
    public final StorageArraysFragment fragment;

    public StorageArraysClickListener(StorageArraysFragment storageArraysFragment, int i) {
        this.kind = i;
        this.fragment = storageArraysFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 runs showMessage$lambda$7 and kind 1 runs onViewCreated$lambda$1; kind 2, or any
        // other value, runs onViewCreated$lambda$2.
        switch (this.kind) {
            case 0:
                StorageArraysFragment.showMessage$lambda$7(this.fragment, view);
                return;
            case 1:
                StorageArraysFragment.onViewCreated$lambda$1(this.fragment, view);
                return;
            default:
                StorageArraysFragment.onViewCreated$lambda$2(this.fragment, view);
                return;
        }
    }
}
