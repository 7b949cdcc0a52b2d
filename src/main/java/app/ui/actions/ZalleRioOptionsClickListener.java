/*
 * Forwards a click, with the stored dialog fragment and the clicked view, to
 * ZalleRioOptionsDialogFragment. Kind 0 calls applyRecommendedClick and every other kind calls
 * applyCurrentSelectionClick.
 */
package app.ui.actions;

import android.view.View;

import com.dalvaza.installer.view.systems.zallerio.ZalleRioOptionsDialogFragment;

public final class ZalleRioOptionsClickListener implements View.OnClickListener {

    public final int kind;
    public final ZalleRioOptionsDialogFragment fragment;

    public ZalleRioOptionsClickListener(ZalleRioOptionsDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ZalleRioOptionsDialogFragment.applyRecommendedClick(fragment, view);
                break;
            // Every nonzero kind, expected or not, applies the current selection.
            default:
                ZalleRioOptionsDialogFragment.applyCurrentSelectionClick(fragment, view);
                break;
        }
    }
}
