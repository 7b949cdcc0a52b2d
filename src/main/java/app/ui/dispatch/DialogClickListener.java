/*
 * Routes a dialog button click on the system status screen to one of two static
 * SystemStatusFragment handlers, chosen by which constructor built the listener. The EnSystem
 * constructor fixes type 1 and its clicks reach onSystemDialogClick. The DialogUtils constructor
 * fixes type 0 and its clicks reach onConfirmDialogClick.
 */
package app.ui.dispatch;

import android.content.DialogInterface;

import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment;

public final class DialogClickListener
implements DialogInterface.OnClickListener {
    // A DialogUtils for type 0, an EnSystem otherwise.
    public final Object argument;
    public final SystemStatusFragment fragment;
    // Selects which dialog handler receives the click.
    public final int type;

    public DialogClickListener(SystemStatusFragment systemStatusFragment, EnSystem enSystem) {
        this.type = 1;
        this.argument = enSystem;
        this.fragment = systemStatusFragment;
    }

    public DialogClickListener(SystemStatusFragment systemStatusFragment, DialogUtils dialogUtils) {
        this.type = 0;
        this.fragment = systemStatusFragment;
        this.argument = dialogUtils;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Case 0 has an empty body, so control leaves the switch and reaches the
        // onConfirmDialogClick call below, while type 1 takes the default branch. Each cast of
        // argument holds because each constructor pairs its type with the matching argument class.
        switch (this.type) {
            default: {
                SystemStatusFragment.onSystemDialogClick((EnSystem)this.argument, this.fragment, dialogInterface, n);
                return;
            }
            case 0: 
        }
        SystemStatusFragment.onConfirmDialogClick(this.fragment, (DialogUtils)this.argument, dialogInterface, n);
    }
}
