/*
 * Wraps a no-argument Kotlin callback as a dialog click listener and hands it, with the dialog and
 * button index, to one of four DialogUtils handlers picked by the constructor's selector.
 */
package app.dialog.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.utils.DialogUtils;

import kotlin.jvm.functions.Function0;

public final class DialogCallbackClickListener2
        implements DialogInterface.OnClickListener
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final Function0 callback;

    // Initialization
    public DialogCallbackClickListener2(Function0 callback, int selector) {
        this.$$selector = selector;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cases 0, 1 and 2 select the confirm, positive and negative handlers, and any other
        // selector falls through to the dismiss handler. The callback is not invoked here, only
        // passed on.
        switch ($$selector) {
        case 0: DialogUtils.onConfirmCallbackClick(callback, dialog, which); break;
        case 1: DialogUtils.onPositiveCallbackClick(callback, dialog, which); break;
        case 2: DialogUtils.onNegativeCallbackClick(callback, dialog, which); break;
        default: DialogUtils.onDismissCallbackClick(callback, dialog, which); break;
        }
    }
}
