/*
 * Forwards a dialog button press, with the dialog and button index, to one of two static confirm
 * handlers on ValidationFragment: retrying the aux-contact check for kind 0, or clearing the
 * manual override for any other kind.
 */
package validationlisteners;

import android.content.DialogInterface;

import com.dalvaza.installer.view.systems.validation.ValidationFragment;

public final class ValidationDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ValidationFragment validationFragment;

    public ValidationDialogClickListener(ValidationFragment validationFragment, int i) {
        this.kind = i;
        this.validationFragment = validationFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        ValidationFragment validationFragment = this.validationFragment;
        // The button index is passed on unchanged, so each handler sees which dialog button was
        // pressed.
        switch (i2) {
            case 0:
                ValidationFragment.onAuxContactRetryConfirmed(validationFragment, dialogInterface, i);
                return;
            default:
                ValidationFragment.onManualOverrideClearConfirmed(validationFragment, dialogInterface, i);
                return;
        }
    }
}
