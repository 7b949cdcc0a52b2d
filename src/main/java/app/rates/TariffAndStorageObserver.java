/*
 * Forwards LiveData Booleans to TariffAndStorageFragment's loading or error handler, chosen by the
 * id given at construction.
 */
package app.rates;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.rates.TariffAndStorageFragment;

public final class TariffAndStorageObserver implements Observer {
    /**
     * 0 routes to onLoadingChanged and any other value to onErrorChanged. Both cast to Boolean, so
     * a wrong id misroutes the value without any exception.
     */
    public final int classId;
    public final TariffAndStorageFragment fragment;

    public TariffAndStorageObserver(TariffAndStorageFragment tariffAndStorageFragment, int i) {
        this.classId = i;
        this.fragment = tariffAndStorageFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.classId;
        TariffAndStorageFragment tariffAndStorageFragment = this.fragment;
        switch (i) {
            case 0:
                TariffAndStorageFragment.onLoadingChanged(tariffAndStorageFragment, (Boolean) obj);
                return;
            default:
                TariffAndStorageFragment.onErrorChanged(tariffAndStorageFragment, (Boolean) obj);
                return;
        }
    }
}
