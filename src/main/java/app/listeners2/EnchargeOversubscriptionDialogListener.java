/*
 * Handles dialog button presses for EnchargeOversubscriptionFragment and carries the
 * EnchargeOversubscription value the listener was built with. The handler receives that value
 * along with the fragment, the dialog and the button index. Modes 0 and 1 select the
 * non-compatible enabled and disabled handlers. Mode 2, set by the two-argument constructor, and
 * any other value reach the compatible-confirmed handler.
 */
package app.listeners2;

import android.content.DialogInterface;

import com.dalvaza.installer.model.data.PcsSettingData;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.EnchargeOversubscriptionFragment;

public final class EnchargeOversubscriptionDialogListener implements DialogInterface.OnClickListener {
    public final PcsSettingData.EnchargeOversubscription oversubscription;
    public final EnchargeOversubscriptionFragment fragment;
    public final int mode;

    /**
     * Takes the setting first and the fragment second; the mode chooses the handler as laid out in
     * onClick.
     */
    public EnchargeOversubscriptionDialogListener(PcsSettingData.EnchargeOversubscription oversubscription, EnchargeOversubscriptionFragment fragment, int mode) {
        this.mode = mode;
        this.oversubscription = oversubscription;
        this.fragment = fragment;
    }

    /**
     * Takes its parameters in the reverse order and fixes mode at 2, which onClick routes to the
     * default branch, the compatible-confirmed handler.
     */
    public EnchargeOversubscriptionDialogListener(EnchargeOversubscriptionFragment fragment, PcsSettingData.EnchargeOversubscription oversubscription) {
        this.mode = 2;
        this.fragment = fragment;
        this.oversubscription = oversubscription;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which value from DialogInterface is passed on unchanged, so the handler, not this
        // class, decides what each button index means.
        switch (mode) {
            case 0:
                EnchargeOversubscriptionFragment.onNonCompatibleDialogEnabled(oversubscription, fragment, dialog, which);
                break;
            case 1:
                EnchargeOversubscriptionFragment.onNonCompatibleDialogDisabled(oversubscription, fragment, dialog, which);
                break;
            default:
                EnchargeOversubscriptionFragment.onCompatibleDialogConfirmed(oversubscription, fragment, dialog, which);
                break;
        }
    }
}
