/*
 * Routes clicks on PCSExportLimitingFragment, passing the fragment and the clicked view to a
 * static handler. Mode 0 navigates back and any other mode opens the video library.
 */
package app.listeners2;

import android.view.View;

import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PCSExportLimitingFragment;

public final class PCSExportLimitingClickListener implements View.OnClickListener {
    public final PCSExportLimitingFragment fragment;
    public final int mode;

    public PCSExportLimitingClickListener(PCSExportLimitingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // A mode other than 0 is never ignored; it always opens the video library.
        switch (mode) {
            case 0:
                PCSExportLimitingFragment.navigateBack(fragment, it);
                break;
            default:
                PCSExportLimitingFragment.openVideoLibrary(fragment, it);
                break;
        }
    }
}
