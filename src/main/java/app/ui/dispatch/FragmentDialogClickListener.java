/*
 * Sends dialog button clicks to one of four SystemStatusFragment dialog handlers, picked by the
 * int given at construction. The DialogInterface and the pressed button index are forwarded as
 * they arrive.
 */
package app.ui.dispatch;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment;

public final class FragmentDialogClickListener
implements DialogInterface.OnClickListener {
    public final SystemStatusFragment fragment;
    // Selects which dialog handler receives the click.
    public final int type;

    public FragmentDialogClickListener(SystemStatusFragment systemStatusFragment, int n) {
        this.type = n;
        this.fragment = systemStatusFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Code 0 falls through its empty case to onRetryDialogClick, code 1 goes to the cancel
        // handler and code 2 goes to the settings handler. Any other value goes to
        // onUpgradeDialogClick.
        switch (this.type) {
            default: {
                SystemStatusFragment.onUpgradeDialogClick(this.fragment, dialogInterface, n);
                return;
            }
            case 2: {
                SystemStatusFragment.onSettingsDialogClick(this.fragment, dialogInterface, n);
                return;
            }
            case 1: {
                SystemStatusFragment.onCancelDialogClick(this.fragment, dialogInterface, n);
                return;
            }
            case 0: 
        }
        SystemStatusFragment.onRetryDialogClick(this.fragment, dialogInterface, n);
    }
}
