/*
 * Runs setup once a dialog is shown by handing the stored AppCompat dialog, content view, typed
 * dialog listener and fragment, along with the shown DialogInterface, to one of two DialogUtils
 * handlers. The constructor chosen fixes which handler runs, since no kind is passed in: the
 * third-party constructor sets kind 0 and the shedding-type constructor sets kind 1.
 */
package app.dialog.listeners;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalvaza.installer.utils.DialogUtils;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final AlertDialog dialog;
    public final View view;
    /**
     * Stored as Object so either listener interface fits; onShow casts it back to the type that
     * matches kind.
     */
    public final Object listener;
    public final Fragment fragment;

    public DialogShowListener(AlertDialog alertDialog, DialogUtils.ThirdPartyNonDalvazaDialogListener thirdPartyNonDalvazaDialogListener, View view, Fragment fragment) {
        this.kind = 0;
        this.dialog = alertDialog;
        this.listener = thirdPartyNonDalvazaDialogListener;
        this.view = view;
        this.fragment = fragment;
    }

    /**
     * Parameter order differs from the other constructor, with the view coming before the
     * listener.
     */
    public DialogShowListener(AlertDialog alertDialog, View view, DialogUtils.SheddingTypeDialogListener sheddingTypeDialogListener, Fragment fragment) {
        this.kind = 1;
        this.dialog = alertDialog;
        this.view = view;
        this.listener = sheddingTypeDialogListener;
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        int i = this.kind;
        AlertDialog alertDialog = this.dialog;
        Fragment fragment = this.fragment;
        View view = this.view;
        Object obj = this.listener;
        switch (i) {
            case 0:
                DialogUtils.onThirdPartyDialogShown(alertDialog, (DialogUtils.ThirdPartyNonDalvazaDialogListener) obj, view, fragment, dialogInterface);
                return;
            default:
                DialogUtils.onSheddingTypeDialogShown(alertDialog, view, (DialogUtils.SheddingTypeDialogListener) obj, fragment, dialogInterface);
                return;
        }
    }
}
