/*
 * Forwards LiveData values to the loading, error or success handler of StorageModeEditorActivity,
 * chosen by the id given at construction. Each value is cast to the type that handler takes.
 */
package app.rates;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.rates.StorageModeEditorActivity;

public final class StorageModeEditorObserver implements Observer {
    /**
     * 0 selects loading and 1 selects error, and every other value selects success. Loading and
     * success both expect a Boolean, so swapping their ids still runs but sends the value to the
     * wrong handler.
     */
    public final int classId;
    public final StorageModeEditorActivity activity;

    public StorageModeEditorObserver(StorageModeEditorActivity storageModeEditorActivity, int i) {
        this.classId = i;
        this.activity = storageModeEditorActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.classId;
        StorageModeEditorActivity storageModeEditorActivity = this.activity;
        switch (i) {
            case 0:
                StorageModeEditorActivity.onLoadingChanged(storageModeEditorActivity, (Boolean) obj);
                return;
            case 1:
                StorageModeEditorActivity.onErrorChanged(storageModeEditorActivity, (com.dalvaza.installer.model.data.Error) obj);
                return;
            default:
                StorageModeEditorActivity.onSuccessChanged(storageModeEditorActivity, (Boolean) obj);
                return;
        }
    }
}
