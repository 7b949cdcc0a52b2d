/*
 * Dispatches clicks on StartBlackstartFragment controls to five static handlers, each given the
 * stored fragment and the clicked view. Kinds 0 to 3 select back navigation, start, cancel and
 * refresh in that order.
 */
package app.ui.listeners;

import android.view.View;

import com.dalvaza.installer.view.support.systemrecovery.StartBlackstartFragment;

public final class StartBlackstartClickListener implements View.OnClickListener {

    public final int kind;
    public final StartBlackstartFragment fragment;

    public StartBlackstartClickListener(StartBlackstartFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        switch (kind) {
            case 0:
                StartBlackstartFragment.onNavigationBackClicked(fragment, view);
                break;
            case 1:
                StartBlackstartFragment.onStartBlackstartClicked(fragment, view);
                break;
            case 2:
                StartBlackstartFragment.onCancelClicked(fragment, view);
                break;
            case 3:
                StartBlackstartFragment.onRefreshClicked(fragment, view);
                break;
            // Kind 4 lands here, and so does any other unlisted value, each reaching the confirm
            // handler.
            default:
                StartBlackstartFragment.onStartBlackstartConfirmed(fragment, view);
                break;
        }
    }
}
