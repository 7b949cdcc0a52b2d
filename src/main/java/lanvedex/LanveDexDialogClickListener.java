/*
 * Dialog button listener that carries the details fragment and a Bundle into either the
 * delete-confirm or the delete-cancel handler, together with the dialog and the which value the
 * dialog reports.
 */
package lanvedex;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter.NonDalvazaLanveDexDetailsFragment;

public final class LanveDexDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * The Bundle is held for as long as the listener lives and is passed as is to whichever
     * handler runs.
     */
    public final Bundle bundle;
    public final NonDalvazaLanveDexDetailsFragment fragment;
    public final int mode;


    public LanveDexDialogClickListener(NonDalvazaLanveDexDetailsFragment fragment, Bundle bundle, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.bundle = bundle;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Mode 0 confirms the delete and any other value cancels it; which is forwarded without
        // any check here, so the button that was pressed does not change the branch.
        switch (mode) {
            case 0:
            NonDalvazaLanveDexDetailsFragment.onDeleteConfirmed( fragment, bundle, dialogInterface, which);
                break;
            default:
            NonDalvazaLanveDexDetailsFragment.onDeleteCancelled( fragment, bundle, dialogInterface, which);
                break;
        }
    }
}
