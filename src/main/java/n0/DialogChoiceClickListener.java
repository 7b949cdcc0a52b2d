/*
 * Handles a choice in a platform dialog by forwarding the dialog and the chosen index to one of
 * two fragment classes, casting the stored DialogFragment to the class the id selects.
 */
package n0;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.dalvaza.installer.view.custom.AssignEnvoyToEnchargeDialog;
import com.dalvaza.installer.view.custom.SelectEnsembleEnvoyDialog;

public final class DialogChoiceClickListener implements DialogInterface.OnClickListener {

    // selects which handler receives the click and how the fragment is cast
    public final int id;
    /**
     * Declared as the common DialogFragment type; its real class must match the id, or the cast in
     * onClick throws ClassCastException.
     */
    public final DialogFragment fragment;

    public DialogChoiceClickListener(DialogFragment dialogFragment, int id) {
        this.id = id;
        this.fragment = dialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Id 0 casts to AssignEnvoyToEnchargeDialog; any other id casts to
        // SelectEnsembleEnvoyDialog.
        switch (this.id) {
            case 0:
                AssignEnvoyToEnchargeDialog.onDialogChoice((AssignEnvoyToEnchargeDialog) this.fragment, dialogInterface, which);
                return;
            default:
                SelectEnsembleEnvoyDialog.onDialogChoice((SelectEnsembleEnvoyDialog) this.fragment, dialogInterface, which);
                return;
        }
    }
}
