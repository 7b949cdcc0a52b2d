/*
 * Runs a handler when a dialog is shown, choosing by kind between a DialogUtils handler for a
 * custom-view alert and an EnvoyBaseFragment handler. The two stored objects are cast to different
 * types depending on the branch taken.
 */
package app.dialog.listeners;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.view.systems.EnvoyBaseFragment;

import kotlin.jvm.functions.Function1;

/**
 * Show listener that forwards to the handler selected by {@code kind}.
 */
public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final int kind;
    /**
     * Typed as View.OnCreateContextMenuListener but always cast on use: to an androidx AlertDialog
     * for kind 0, and to EnvoyBaseFragment for any other kind.
     */
    public final View.OnCreateContextMenuListener listener;
    public final Object target;

    public DialogShowListener2(View.OnCreateContextMenuListener receiver, Object target, int i) {
        this.kind = i;
        this.listener = receiver;
        this.target = target;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // target must be a View for kind 0 and a Function1 for every other kind. A mismatched pair
        // fails the cast only when the dialog is shown.
        switch (this.kind) {
            case 0:
                DialogUtils.onCustomViewAlertShown((AlertDialog) this.listener, (View) this.target, dialogInterface);
                return;
            default:
                EnvoyBaseFragment.onDialogShown((EnvoyBaseFragment) this.listener, (Function1) this.target, dialogInterface);
                return;
        }
    }
}
