/*
 * Dispatches view clicks to one of nine DorveRaConfigActivity instance methods, chosen by the kind
 * given to the constructor, and passes the clicked View along. Each clickable widget gets its own
 * instance with a distinct kind. The numbering of the case labels is therefore the contract
 * between the code that creates listeners and this switch, and renumbering a case redirects
 * whichever widget uses that number.
 */
package dorvera;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity;

public final class DorveRaClickListener implements View.OnClickListener {
    // Selects which activity callback this listener forwards to
    public final int kind;
    public final DorveRaConfigActivity activity;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int i = this.kind;
        DorveRaConfigActivity dorveRaConfigActivity = this.activity;
        // Kinds 0 to 7 each have a case. Kind 8 and every other value land on
        // closeFromScreenNavigation.
        switch (i) {
            case 0:
                dorveRaConfigActivity.showReferDiagram(view);
                return;
            case 1:
                dorveRaConfigActivity.onRefreshMeterReading(view);
                return;
            case 2:
                dorveRaConfigActivity.collapseLiveStatus(view);
                return;
            case 3:
                dorveRaConfigActivity.retryLiveStatus(view);
                return;
            case 4:
                dorveRaConfigActivity.expandLiveStatus(view);
                return;
            case 5:
                dorveRaConfigActivity.showPolarityReverseDialog(view);
                return;
            case 6:
                dorveRaConfigActivity.openVideoLibrary(view);
                return;
            case 7:
                dorveRaConfigActivity.closeActivityFromToolbar(view);
                return;
            default:
                dorveRaConfigActivity.closeFromScreenNavigation(view);
                return;
        }
    }

    /**
     * The activity reference is held for the listener's lifetime, so the activity stays reachable
     * for as long as the view holding this listener does.
     */
    public DorveRaClickListener(DorveRaConfigActivity dorveRaConfigActivity, int i) {
        this.kind = i;
        this.activity = dorveRaConfigActivity;
    }
}
