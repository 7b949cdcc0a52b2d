/*
 * Binds an AlertDialog and a one-argument Kotlin function to a View click listener. onClick passes
 * both, plus the view, to a positive or negative DialogUtils result handler chosen by kind.
 */
package app.dialog.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.dalvaza.installer.utils.DialogUtils;

import kotlin.jvm.functions.Function1;

/**
 * Click listener that forwards the dialog and callback to the handler selected by {@code kind}.
 */
public final class DialogCallbackClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final Function1 callback;

    public DialogCallbackClickListener(AlertDialog receiver, Function1 function1, int i) {
        this.kind = i;
        this.dialog = receiver;
        this.callback = function1;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 selects onPositiveResultClick. Every other value, for example 1 or -1, selects
        // onNegativeResultClick.
        switch (this.kind) {
            case 0:
                DialogUtils.onPositiveResultClick(this.dialog, this.callback, view);
                return;
            default:
                DialogUtils.onNegativeResultClick(this.dialog, this.callback, view);
                return;
        }
    }
}
