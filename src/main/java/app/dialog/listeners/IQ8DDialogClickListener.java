/*
 * Dialog click listener that binds an IQ8DDialogListener and a kind. It passes the listener, the
 * dialog and the button index to the positive or negative DialogUtils IQ8D handler.
 */
package app.dialog.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.utils.device.IQ8DDialogListener;

/**
 * Dialog click listener that forwards to the IQ8D handler selected by {@code kind}.
 */
public final class IQ8DDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final IQ8DDialogListener listener;

    public IQ8DDialogClickListener(IQ8DDialogListener iQ8DDialogListener, int i) {
        this.kind = i;
        this.listener = iQ8DDialogListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only 0 picks the positive handler; any other kind, for example 1, picks the negative
        // one. The button index i is forwarded unchanged, so the handler still sees which button
        // was pressed.
        switch (this.kind) {
            case 0:
                DialogUtils.onIQ8DPositiveClick(this.listener, dialogInterface, i);
                return;
            default:
                DialogUtils.onIQ8DNegativeClick(this.listener, dialogInterface, i);
                return;
        }
    }
}
