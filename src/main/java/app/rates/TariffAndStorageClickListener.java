/*
 * Routes clicks on TariffAndStorageFragment's error controls to its action or dismiss handler,
 * chosen by an integer fixed at construction. The clicked view is forwarded unchanged.
 */
package app.rates;

import android.view.View;

import com.dalvaza.installer.view.systems.rates.TariffAndStorageFragment;

public final class TariffAndStorageClickListener implements View.OnClickListener {
    /**
     * 0 selects onErrorActionClicked, and any other value selects onErrorDismissClicked.
     */
    public final int classId;
    public final TariffAndStorageFragment fragment;

    public TariffAndStorageClickListener(TariffAndStorageFragment tariffAndStorageFragment, int i) {
        this.classId = i;
        this.fragment = tariffAndStorageFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.classId;
        TariffAndStorageFragment tariffAndStorageFragment = this.fragment;
        switch (i) {
            case 0:
                TariffAndStorageFragment.onErrorActionClicked(tariffAndStorageFragment, view);
                return;
            default:
                TariffAndStorageFragment.onErrorDismissClicked(tariffAndStorageFragment, view);
                return;
        }
    }
}
