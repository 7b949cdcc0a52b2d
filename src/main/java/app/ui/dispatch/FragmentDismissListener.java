/*
 * Forwards a dialog's dismiss event to one of two SystemStatusFragment handlers, selected by the
 * int given at construction.
 */
package app.ui.dispatch;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment;

public final class FragmentDismissListener
implements DialogInterface.OnDismissListener {
    public final SystemStatusFragment fragment;
    // Selects which dismiss handler is called.
    public final int type;

    public FragmentDismissListener(SystemStatusFragment systemStatusFragment, int n) {
        this.type = n;
        this.fragment = systemStatusFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Only code 0 reaches onProgressDialogDismiss, through its empty case. Every other code
        // takes the default branch and goes to onMessageDialogDismiss.
        switch (this.type) {
            default: {
                SystemStatusFragment.onMessageDialogDismiss(this.fragment, dialogInterface);
                return;
            }
            case 0: 
        }
        SystemStatusFragment.onProgressDialogDismiss(this.fragment, dialogInterface);
    }
}
