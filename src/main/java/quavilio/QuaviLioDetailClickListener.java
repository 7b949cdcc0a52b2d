/*
 * Sends clicks on a QuaviLioDetailFragment to one of three static handlers, chosen by the kind
 * fixed at construction.
 */
package quavilio;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioDetailFragment;

public final class QuaviLioDetailClickListener implements View.OnClickListener {
    public final int kind;
    public final QuaviLioDetailFragment fragment;

    public QuaviLioDetailClickListener(QuaviLioDetailFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 is the primary action and kind 1 the secondary action. Every other value, not
        // just 2, runs onNavigationClicked, so an unexpected kind still navigates rather than
        // being ignored.
        switch (this.kind) {
            case 0:
                QuaviLioDetailFragment.onPrimaryActionClicked(this.fragment, view);
                break;
            case 1:
                QuaviLioDetailFragment.onSecondaryActionClicked(this.fragment, view);
                break;
            default:
                QuaviLioDetailFragment.onNavigationClicked(this.fragment, view);
                break;
        }
    }

}
