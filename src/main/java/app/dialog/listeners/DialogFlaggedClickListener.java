/*
 * Passes a dialog click to the positive or negative DialogUtils handler, together with a wrapped
 * listener and a boolean flag captured at construction.
 */
package app.dialog.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.utils.DialogUtils;

public final class DialogFlaggedClickListener
        implements DialogInterface.OnClickListener
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final DialogInterface.OnClickListener listener;
    /**
     * Fixed at construction and forwarded unchanged to both handlers.
     */
    public final boolean flag;

    // Initialization
    public DialogFlaggedClickListener(DialogInterface.OnClickListener listener, boolean flag, int selector) {
        this.$$selector = selector;
        this.listener = listener;
        this.flag = flag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only selector 0 reaches the positive handler; any other value, including 1, goes to the
        // negative one.
        switch ($$selector) {
        case 0: DialogUtils.onFlaggedPositiveClick(listener, flag, dialog, which); break;
        default: DialogUtils.onFlaggedNegativeClick(listener, flag, dialog, which); break;
        }
    }
}
