/*
 * Click listener bound to one list row that forwards the click, with the row's view holder and its
 * owning adapter, to one of two static SystemsViewHolder handlers chosen by mode.
 */
package app.ui.listeners2;

import android.view.View;

import com.dalvaza.installer.view.sitelisting.SystemsListAdapter;

public final class SystemsHolderClickListener implements View.OnClickListener {

    public final SystemsListAdapter adapter;
    public final SystemsListAdapter.SystemsViewHolder holder;
    public final int mode;


    /**
     * Parameters come holder first, then adapter, the same order the handler calls below use.
     */
    public SystemsHolderClickListener(SystemsListAdapter.SystemsViewHolder holder, SystemsListAdapter adapter, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 handles directions; every other value handles sync.
        switch (mode) {
            case 0:
            SystemsListAdapter.SystemsViewHolder.onDirectionsClicked(holder, adapter, view);
                break;
            default:
            SystemsListAdapter.SystemsViewHolder.onSyncClicked(holder, adapter, view);
                break;
        }
    }
}
