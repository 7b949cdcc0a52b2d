/*
 * Reacts to a dialog button press by passing the wrapped DialogInterface.OnClickListener, the
 * dialog and the pressed button index to one of ten DialogUtils handlers. The kind is set once in
 * the constructor and chooses the handler; the wrapped listener is never invoked here directly,
 * only handed on.
 */
package app.dialog.listeners;

import android.content.DialogInterface;

import com.dalvaza.installer.utils.DialogUtils;

public final class DialogDelegatingClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DialogInterface.OnClickListener listener;

    /**
     * Unlike most listeners in this package, kind is the first constructor argument and the
     * listener the second.
     */
    public DialogDelegatingClickListener(int i, DialogInterface.OnClickListener onClickListener) {
        this.kind = i;
        this.listener = onClickListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        DialogInterface.OnClickListener onClickListener = this.listener;
        switch (i2) {
            case 0:
                DialogUtils.onDelegatedPositiveClick(onClickListener, dialogInterface, i);
                return;
            case 1:
                DialogUtils.onDelegatedNegativeClick(onClickListener, dialogInterface, i);
                return;
            case 2:
                DialogUtils.onDelegatedNeutralClick(onClickListener, dialogInterface, i);
                return;
            case 3:
                DialogUtils.onDelegatedOkClick(onClickListener, dialogInterface, i);
                return;
            case 4:
                DialogUtils.onDelegatedCancelClick(onClickListener, dialogInterface, i);
                return;
            case 5:
                DialogUtils.onDelegatedRetryClick(onClickListener, dialogInterface, i);
                return;
            case 6:
                DialogUtils.onDelegatedContinueClick(onClickListener, dialogInterface, i);
                return;
            case 7:
                DialogUtils.onDelegatedConfirmClick(onClickListener, dialogInterface, i);
                return;
            case 8:
                DialogUtils.onDelegatedDismissClick(onClickListener, dialogInterface, i);
                return;
            // Kind 9 and any out-of-range value, for example 12, end up in the skip handler.
            default:
                DialogUtils.onDelegatedSkipClick(onClickListener, dialogInterface, i);
                return;
        }
    }
}
