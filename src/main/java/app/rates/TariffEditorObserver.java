/*
 * Forwards LiveData values to TariffEditorActivity's success, error or loading handler, chosen by
 * the id given at construction, casting each value to the type that handler expects.
 */
package app.rates;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.rates.TariffEditorActivity;

public final class TariffEditorObserver implements Observer {
    /**
     * 0 is success, 1 is error, and any other value is loading. This order differs from
     * StorageModeEditorObserver, where 0 is loading, so the same id does not mean the same stream
     * across the two classes.
     */
    public final int classId;
    public final TariffEditorActivity activity;

    public TariffEditorObserver(TariffEditorActivity tariffEditorActivity, int i) {
        this.classId = i;
        this.activity = tariffEditorActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.classId;
        TariffEditorActivity tariffEditorActivity = this.activity;
        switch (i) {
            case 0:
                TariffEditorActivity.onSuccessChanged(tariffEditorActivity, (Boolean) obj);
                return;
            case 1:
                TariffEditorActivity.onErrorChanged(tariffEditorActivity, (com.dalvaza.installer.model.data.Error) obj);
                return;
            default:
                TariffEditorActivity.onLoadingChanged(tariffEditorActivity, (Boolean) obj);
                return;
        }
    }
}
