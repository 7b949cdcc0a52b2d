/*
 * Bridges a dialog button click to one of three DialogUtils handlers, passing on the wrapped
 * AddEnvoyClickListener with the dialog and the clicked button index.
 */
package app.dialog.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.utils.AddEnvoyClickListener;
import com.dalvaza.installer.utils.DialogUtils;

public final class AddEnvoyDialogClickListener
        implements DialogInterface.OnClickListener
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final AddEnvoyClickListener listener;

    // Initialization
    public AddEnvoyDialogClickListener(AddEnvoyClickListener listener, int selector) {
        this.$$selector = selector;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Selector 0 maps to the positive handler and 1 to the negative one. Every other value,
        // not just 2, reaches the neutral handler, so the selector must match the button this
        // listener is attached to.
        switch ($$selector) {
        case 0: DialogUtils.onAddEnvoyPositiveClick(listener, dialog, which); break;
        case 1: DialogUtils.onAddEnvoyNegativeClick(listener, dialog, which); break;
        default: DialogUtils.onAddEnvoyNeutralClick(listener, dialog, which); break;
        }
    }
}
