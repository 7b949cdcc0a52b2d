/*
 * Binds an androidx AlertDialog and a no-argument Kotlin function to a View click listener.
 * onClick hands both, with the clicked view, to the positive or negative DialogUtils action
 * handler picked by kind.
 */
package app.dialog.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dalvaza.installer.utils.DialogUtils;

import kotlin.jvm.functions.Function0;

/**
 * Click listener that forwards the dialog and callback to the handler selected by {@code kind}.
 */
public final class DialogFunctionClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final Function0 callback;

    public DialogFunctionClickListener(AlertDialog receiver, Function0 function0, int i) {
        this.kind = i;
        this.dialog = receiver;
        this.callback = function0;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 0 reaches onPositiveActionClick. Any other value, for example 1, reaches
        // onNegativeActionClick.
        switch (this.kind) {
            case 0:
                DialogUtils.onPositiveActionClick(this.dialog, this.callback, view);
                return;
            default:
                DialogUtils.onNegativeActionClick(this.dialog, this.callback, view);
                return;
        }
    }
}
