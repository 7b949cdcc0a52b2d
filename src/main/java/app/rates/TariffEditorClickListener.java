/*
 * Routes clicks on TariffEditorActivity's buttons to its continue or cancel handler, chosen by an
 * integer fixed at construction. The clicked view is forwarded unchanged.
 */
package app.rates;

import android.view.View;

import com.dalvaza.installer.view.systems.rates.TariffEditorActivity;

public final class TariffEditorClickListener implements View.OnClickListener {
    /**
     * 0 selects onContinueClicked, and every other value selects onCancelClicked.
     */
    public final int classId;
    public final TariffEditorActivity activity;

    public TariffEditorClickListener(TariffEditorActivity tariffEditorActivity, int i) {
        this.classId = i;
        this.activity = tariffEditorActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.classId;
        TariffEditorActivity tariffEditorActivity = this.activity;
        switch (i) {
            case 0:
                TariffEditorActivity.onContinueClicked(tariffEditorActivity, view);
                return;
            default:
                TariffEditorActivity.onCancelClicked(tariffEditorActivity, view);
                return;
        }
    }
}
