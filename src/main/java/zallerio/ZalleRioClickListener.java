/*
 * Sends clicks on a ZalleRioFragment to one of three static handlers, chosen by the kind set at
 * construction.
 */
package zallerio;

import android.view.View;

import com.dalvaza.installer.view.settings.zallerio.ZalleRioFragment;

public final class ZalleRioClickListener implements View.OnClickListener {
    public final int kind;
    public final ZalleRioFragment fragment;

    public ZalleRioClickListener(ZalleRioFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 refreshes and kind 1 goes back. Every other value, not only 2, falls to
        // onInfoClick, so a new button needs its own case placed before the default.
        switch (this.kind) {
            case 0:
                ZalleRioFragment.onRefreshClick(this.fragment, view);
                break;
            case 1:
                ZalleRioFragment.onBackClick(this.fragment, view);
                break;
            default:
                ZalleRioFragment.onInfoClick(this.fragment, view);
                break;
        }
    }

}
