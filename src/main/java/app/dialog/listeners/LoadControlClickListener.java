/*
 * Click listener that carries a framework AlertDialog and an AddLoadControlListner. It passes
 * both, with the clicked view, to onAddLoadControlClick or onCancelLoadControlClick depending on
 * kind.
 */
package app.dialog.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.utils.listeners.AddLoadControlListner;

/**
 * Click listener that forwards the dialog and load control listener to the handler selected by {@code kind}.
 */
public final class LoadControlClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final AddLoadControlListner listener;

    public LoadControlClickListener(AlertDialog receiver, AddLoadControlListner addLoadControlListner, int i) {
        this.kind = i;
        this.dialog = receiver;
        this.listener = addLoadControlListner;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 alone selects onAddLoadControlClick; any other value selects
        // onCancelLoadControlClick. Neither field is checked for null here.
        switch (this.kind) {
            case 0:
                DialogUtils.onAddLoadControlClick(this.dialog, this.listener, view);
                return;
            default:
                DialogUtils.onCancelLoadControlClick(this.dialog, this.listener, view);
                return;
        }
    }
}
