/*
 * Handles clicks on PVOversubscriptionFragment. Mode 0 runs back navigation and any other mode
 * runs the done handler, each receiving the fragment and the clicked view.
 */
package app.listeners2;

import android.view.View;

import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PVOversubscriptionFragment;

public final class PVOversubscriptionClickListener implements View.OnClickListener {
    public final PVOversubscriptionFragment fragment;
    public final int mode;

    public PVOversubscriptionClickListener(PVOversubscriptionFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Any nonzero mode counts as done, so a wrong mode runs the done handler instead of going
        // back.
        switch (mode) {
            case 0:
                PVOversubscriptionFragment.onNavigationBackClick(fragment, it);
                break;
            default:
                PVOversubscriptionFragment.onDoneClick(fragment, it);
                break;
        }
    }
}
