/*
 * Handles dialog button presses for PVOversubscriptionFragment, keeping the PvOversubscription
 * value and the fragment so both reach the handler with the dialog and the button index. Mode 0
 * confirms the breaker as compatible and mode 1 declines a non-compatible breaker. Mode 2, or any
 * other value, confirms that PV oversubscription is enabled.
 */
package app.listeners2;

import android.content.DialogInterface;

import com.dalvaza.installer.model.data.PcsSettingData;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PVOversubscriptionFragment;

public final class PVOversubscriptionDialogListener implements DialogInterface.OnClickListener {
    public final PcsSettingData.PvOversubscription oversubscription;
    public final PVOversubscriptionFragment fragment;
    public final int mode;

    /**
     * Takes the setting first and the fragment second, and lets the caller choose the mode.
     */
    public PVOversubscriptionDialogListener(PcsSettingData.PvOversubscription oversubscription, PVOversubscriptionFragment fragment, int mode) {
        this.mode = mode;
        this.oversubscription = oversubscription;
        this.fragment = fragment;
    }

    /**
     * Takes the fragment first and fixes mode at 2, routing every press to the default branch.
     */
    public PVOversubscriptionDialogListener(PVOversubscriptionFragment fragment, PcsSettingData.PvOversubscription oversubscription) {
        this.mode = 2;
        this.fragment = fragment;
        this.oversubscription = oversubscription;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is not examined here; the chosen handler receives it unchanged, so one
        // listener can serve several buttons of a dialog.
        switch (mode) {
            case 0:
                PVOversubscriptionFragment.confirmPvBreakerCompatible(oversubscription, fragment, dialog, which);
                break;
            case 1:
                PVOversubscriptionFragment.declinePvBreakerNonCompatible(oversubscription, fragment, dialog, which);
                break;
            default:
                PVOversubscriptionFragment.confirmPvOversubscriptionEnabled(oversubscription, fragment, dialog, which);
                break;
        }
    }
}
