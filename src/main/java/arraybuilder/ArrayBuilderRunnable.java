/*
 * Runs one of four ArrayBuilderActivity actions, picked by the kind fixed at construction, so the
 * same Runnable class can be posted for scan-fragment and scan-panel updates. run() reads only the
 * two final fields and holds no other state, so an instance can be posted more than once.
 */
package arraybuilder;

import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity;

public final class ArrayBuilderRunnable implements Runnable {
    // Selects which activity callback this runnable forwards to
    public final int kind;
    public final ArrayBuilderActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        int i = this.kind;
        ArrayBuilderActivity arrayBuilderActivity = this.activity;
        // Only 0, 1 and 2 have explicit cases. Kind 3 and any out-of-range kind behave the same
        // way and call hideScanPanel.
        switch (i) {
            case 0:
                ArrayBuilderActivity.hideScanFragmentOnResult(arrayBuilderActivity);
                return;
            case 1:
                ArrayBuilderActivity.JavaScriptInterface.showScanConfirmation(arrayBuilderActivity);
                return;
            case 2:
                ArrayBuilderActivity.JavaScriptInterface.showScanPanel(arrayBuilderActivity);
                return;
            default:
                ArrayBuilderActivity.JavaScriptInterface.hideScanPanel(arrayBuilderActivity);
                return;
        }
    }

    public ArrayBuilderRunnable(ArrayBuilderActivity arrayBuilderActivity, int i) {
        this.kind = i;
        this.activity = arrayBuilderActivity;
    }
}
