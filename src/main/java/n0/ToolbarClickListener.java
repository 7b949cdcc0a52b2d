/*
 * Routes a toolbar click to one of three static EnToolbar handlers, chosen by an integer fixed at
 * construction, passing a second click listener, the toolbar and the clicked view.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.EnToolbar;

public final class ToolbarClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    /**
     * Held only to hand to the handlers; onClick never calls it directly, so whether it runs is up
     * to the EnToolbar handler.
     */
    public final View.OnClickListener listener;
    public final EnToolbar toolbar;

    public ToolbarClickListener(View.OnClickListener onClickListener, EnToolbar enToolbar, int id) {
        this.id = id;
        this.listener = onClickListener;
        this.toolbar = enToolbar;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                EnToolbar.onFirstClick(this.listener, this.toolbar, view);
                return;
            case 1:
                EnToolbar.onSecondClick(this.listener, this.toolbar, view);
                return;
            default:
                EnToolbar.onThirdClick(this.listener, this.toolbar, view);
                return;
        }
    }
}
