/*
 * Bridges a dialog button press to one of two restart handlers on ExtenderDetailFragment, carrying
 * a Bundle captured when the listener is built. The dialog and the pressed button index reach the
 * handler unchanged, so the handler itself decides what each button means.
 */
package app.extender;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dalvaza.installer.view.systems.daltenor.extender.ExtenderDetailFragment;

public final class ExtenderDetailDialogListener implements DialogInterface.OnClickListener {
    public final int classId;
    public final ExtenderDetailFragment fragment;
    /**
     * Captured at construction and handed to whichever handler runs, so every click sees the same
     * Bundle reference.
     */
    public final Bundle bundle;

    public ExtenderDetailDialogListener(ExtenderDetailFragment extenderDetailFragment, Bundle bundle, int i) {
        this.classId = i;
        this.fragment = extenderDetailFragment;
        this.bundle = bundle;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.classId;
        Bundle bundle = this.bundle;
        ExtenderDetailFragment extenderDetailFragment = this.fragment;
        // 0 takes the unsaved-changes restart path, and any other id takes the error restart path.
        switch (i2) {
            case 0:
                ExtenderDetailFragment.onUnsavedChangesRestartConfirmed(extenderDetailFragment, bundle, dialogInterface, i);
                return;
            default:
                ExtenderDetailFragment.onErrorRestartConfirmed(extenderDetailFragment, bundle, dialogInterface, i);
                return;
        }
    }
}
