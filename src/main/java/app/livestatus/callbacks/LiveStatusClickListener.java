/*
 * Lets one listener class serve nine different buttons on LiveStatusFragment. Each instance is
 * created with a fixed kind, and onClick hands the fragment and the clicked view to the matching
 * static handler.
 */
package app.livestatus.callbacks;

import android.view.View;

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment;

public final class LiveStatusClickListener implements View.OnClickListener {
    // selects which callback onClick() dispatches to
    public final int kind;
    public final LiveStatusFragment fragment;

    public LiveStatusClickListener(LiveStatusFragment liveStatusFragment, int i) {
        this.kind = i;
        this.fragment = liveStatusFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        LiveStatusFragment liveStatusFragment = this.fragment;
        // Kinds 0 through 7 map in order to retry, cancel, details, settings, help, continue,
        // reboot and start. Any value outside that range, such as 8 or -1, is routed to
        // onCloseClick instead of throwing.
        switch (i) {
            case 0:
                LiveStatusFragment.onRetryClick(liveStatusFragment, view);
                return;
            case 1:
                LiveStatusFragment.onCancelClick(liveStatusFragment, view);
                return;
            case 2:
                LiveStatusFragment.onDetailsClick(liveStatusFragment, view);
                return;
            case 3:
                LiveStatusFragment.onSettingsClick(liveStatusFragment, view);
                return;
            case 4:
                LiveStatusFragment.onHelpClick(liveStatusFragment, view);
                return;
            case 5:
                LiveStatusFragment.onContinueClick(liveStatusFragment, view);
                return;
            case 6:
                LiveStatusFragment.onRebootClick(liveStatusFragment, view);
                return;
            case 7:
                LiveStatusFragment.onStartClick(liveStatusFragment, view);
                return;
            default:
                LiveStatusFragment.onCloseClick(liveStatusFragment, view);
                return;
        }
    }
}
