/*
 * Handles clicks inside HomeOwnerWalkThroughAdapter rows by forwarding the adapter, the row's item
 * and the clicked view to a static handler on WalkThroughViewHolder chosen by kind.
 */
package app.walkthrough.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.homeownerwalkthrough.HomeOwnerWalkThroughAdapter;

public final class WalkThroughClickListener implements View.OnClickListener {
    // selects which callback onClick() dispatches to
    public final int kind;
    public final HomeOwnerWalkThroughAdapter adapter;
    public final HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem item;

    /**
     * The item is fixed when the listener is built, so a click always reports that item. A view
     * rebound to another item needs a new listener.
     */
    public WalkThroughClickListener(HomeOwnerWalkThroughAdapter adapter, HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem item, int i) {
        this.kind = i;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem homeOwnerWalkThroughItem = this.item;
        HomeOwnerWalkThroughAdapter homeOwnerWalkThroughAdapter = this.adapter;
        // Kind 0 routes to onCheckListLinkClick, and any other value routes to
        // onCheckListSpanClick.
        switch (i) {
            case 0:
                HomeOwnerWalkThroughAdapter.WalkThroughViewHolder.onCheckListLinkClick(homeOwnerWalkThroughAdapter, homeOwnerWalkThroughItem, view);
                return;
            default:
                HomeOwnerWalkThroughAdapter.WalkThroughViewHolder.onCheckListSpanClick(homeOwnerWalkThroughAdapter, homeOwnerWalkThroughItem, view);
                return;
        }
    }
}
