/*
 * Handles clicks on toolbar views of the system status screen and on an adapter button, choosing
 * the handler by type. Types 0 and 1 pass the stored EnToolbar and SystemStatusFragment to the
 * fragment's navigation or action handler. Any other type passes the stored listener and view to
 * EnlightenViewHolder.
 */
package app.ui.dispatch;

import android.view.View;

import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusAdapter;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment;

public final class ToolbarClickListener
implements View.OnClickListener {
    // A SystemStatusFragment for the toolbar cases, a View.OnClickListener otherwise.
    public final Object target;
    public final View targetView;
    // Selects which click handler receives the click.
    public final int type;

    /**
     * This constructor always yields type 1. For example, new ToolbarClickListener(toolbar,
     * fragment) routes clicks to onToolbarActionClick.
     */
    public ToolbarClickListener(EnToolbar enToolbar, SystemStatusFragment systemStatusFragment) {
        this.type = 1;
        this.target = systemStatusFragment;
        this.targetView = enToolbar;
    }

    /**
     * This constructor accepts any n. For types 0 and 1, object must be a SystemStatusFragment and
     * view an EnToolbar. For every other type, object must be a View.OnClickListener, or the casts
     * in onClick throw ClassCastException.
     */
    public ToolbarClickListener(Object object, View view, int n) {
        this.type = n;
        this.target = object;
        this.targetView = view;
    }

    @Override
    public final void onClick(View view) {
        // Type 0 has an empty case, so it leaves the switch and runs onToolbarNavigationClick
        // below.
        switch (this.type) {
            default: {
                SystemStatusAdapter.EnlightenViewHolder.onEnlightenButtonClick((View.OnClickListener)this.target, this.targetView, view);
                return;
            }
            case 1: {
                SystemStatusFragment.onToolbarActionClick((EnToolbar)this.targetView, (SystemStatusFragment)this.target, view);
                return;
            }
            case 0: 
        }
        SystemStatusFragment.onToolbarNavigationClick((EnToolbar)this.targetView, (SystemStatusFragment)this.target, view);
    }
}
