/*
 * Routes a click on the full-screen image dialog to one of two static handlers on
 * FullScreenImageDialog, chosen by the integer kind fixed at construction.
 */
package ui.dialog.listeners;

import android.view.View;

import com.dalvaza.installer.utils.ui.dialog.FullScreenImageDialog;

public final class FullScreenImageClickListener implements View.OnClickListener {
    public final int kind;
    public final FullScreenImageDialog dialog;

    public FullScreenImageClickListener(FullScreenImageDialog fullScreenImageDialog, int i) {
        this.kind = i;
        this.dialog = fullScreenImageDialog;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 zooms. Every other value, negative ones included, closes the dialog.
        switch (this.kind) {
            case 0:
                FullScreenImageDialog.onZoomInClick(this.dialog, view);
                break;
            default:
                FullScreenImageDialog.onCloseClick(this.dialog, view);
                break;
        }
    }
}
