/*
 * Wraps one of eight LiveStatusFragment actions in a Runnable, so the action can be handed to
 * anything that accepts one. Kind, fixed at construction, decides which static action run()
 * invokes with the captured fragment.
 */
package app.livestatus.callbacks;

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment;

public final class LiveStatusRunnable implements Runnable {
    // selects which callback run() dispatches to
    public final int kind;
    public final LiveStatusFragment fragment;

    public LiveStatusRunnable(LiveStatusFragment liveStatusFragment, int i) {
        this.kind = i;
        this.fragment = liveStatusFragment;
    }

    @Override
    public final void run() {
        int i = this.kind;
        LiveStatusFragment liveStatusFragment = this.fragment;
        // Kinds 0 to 6 map in order to poll, start refresh, stop refresh, precondition check, show
        // status, dismiss progress and retry, and any other value runs resetState. The instance
        // holds the fragment by a strong reference, so a queued runnable keeps that fragment
        // reachable until it runs or is removed.
        switch (i) {
            case 0:
                LiveStatusFragment.pollLiveStatus(liveStatusFragment);
                return;
            case 1:
                LiveStatusFragment.startPollRefresh(liveStatusFragment);
                return;
            case 2:
                LiveStatusFragment.stopPollRefresh(liveStatusFragment);
                return;
            case 3:
                LiveStatusFragment.checkPreConditions(liveStatusFragment);
                return;
            case 4:
                LiveStatusFragment.showSystemStatus(liveStatusFragment);
                return;
            case 5:
                LiveStatusFragment.dismissProgress(liveStatusFragment);
                return;
            case 6:
                LiveStatusFragment.retryConnection(liveStatusFragment);
                return;
            default:
                LiveStatusFragment.resetState(liveStatusFragment);
                return;
        }
    }
}
