/*
 * Lets one listener class serve dialogs from both BaseActivity and BaseFragment. The stored text
 * and the dialog's button arguments are passed unchanged to a static handler chosen by kind.
 */
package app.callbacks.base;

import android.content.DialogInterface;

import com.dalvaza.installer.view.base.BaseActivity;
import com.dalvaza.installer.view.base.BaseFragment;

// AlertDialog button handler for BaseActivity or BaseFragment, picked by kind
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final String text;

    public DialogClickListener(String text, int kind) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only kind 0 goes to the activity handler; every other kind, such as 1, goes to the
        // fragment handler.
        switch (kind) {
            case 0: BaseActivity.onEnvoyDialogButton(text, dialog, which); break;
            default: BaseFragment.logAndDismissEnvoyDialog(text, dialog, which);
        }
    }
}
