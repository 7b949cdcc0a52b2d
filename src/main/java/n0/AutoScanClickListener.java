/*
 * Routes a click to one of six static handlers on AdvancedAutoScanDialog, each receiving the
 * stored dialog, a view fixed at construction, and the view that was actually clicked.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.AdvancedAutoScanDialog;

public final class AutoScanClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    public final AdvancedAutoScanDialog dialog;
    /**
     * View captured when the listener is built; it can differ from the clicked view that onClick
     * receives.
     */
    public final View targetView;

    public AutoScanClickListener(AdvancedAutoScanDialog advancedAutoScanDialog, View view, int id) {
        this.id = id;
        this.dialog = advancedAutoScanDialog;
        this.targetView = view;
    }

    @Override
    public final void onClick(View view) {
        // Ids 0 to 4 map to the first five handlers in order; 5 and every other value, such as -1
        // or 9, go to the sixth.
        switch (this.id) {
            case 0:
                AdvancedAutoScanDialog.onFirstViewClick(this.dialog, this.targetView, view);
                return;
            case 1:
                AdvancedAutoScanDialog.onSecondViewClick(this.dialog, this.targetView, view);
                return;
            case 2:
                AdvancedAutoScanDialog.onThirdViewClick(this.dialog, this.targetView, view);
                return;
            case 3:
                AdvancedAutoScanDialog.onFourthViewClick(this.dialog, this.targetView, view);
                return;
            case 4:
                AdvancedAutoScanDialog.onFifthViewClick(this.dialog, this.targetView, view);
                return;
            default:
                AdvancedAutoScanDialog.onSixthViewClick(this.dialog, this.targetView, view);
                return;
        }
    }
}
