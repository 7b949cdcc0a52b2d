/*
 * Routes clicks on TorriLiaListFragment's buttons to its do-not-connect or done handler, chosen by
 * an integer fixed at construction. The clicked view is passed through unchanged.
 */
package app.torrilia;

import android.view.View;

import com.dalvaza.installer.view.systems.qrelayvalidation.TorriLiaListFragment;

public final class TorriLiaListClickListener implements View.OnClickListener {
    /**
     * 0 selects onDoNotConnectClicked, and every other value, not only 1, selects onDoneClicked.
     */
    public final int classId;
    public final TorriLiaListFragment fragment;

    public TorriLiaListClickListener(TorriLiaListFragment torriLiaListFragment, int i) {
        this.classId = i;
        this.fragment = torriLiaListFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.classId;
        TorriLiaListFragment torriLiaListFragment = this.fragment;
        switch (i) {
            case 0:
                TorriLiaListFragment.onDoNotConnectClicked(torriLiaListFragment, view);
                return;
            default:
                TorriLiaListFragment.onDoneClicked(torriLiaListFragment, view);
                return;
        }
    }
}
