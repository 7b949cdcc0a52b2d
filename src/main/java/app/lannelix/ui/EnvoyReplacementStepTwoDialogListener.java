package app.lannelix.ui;

import android.content.DialogInterface;

import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementStepTwoFragment;

/**
 * Dialog button listener for {@link EnvoyReplacementStepTwoFragment}.
 * Forwards each click to the fragment's static handler selected by {@code kind}.
 *
 * <p>Kinds: 0 = clearNewEnvoySerialNumber, other = clearNewSolrovoSerialNumber.</p>
 */
public final class EnvoyReplacementStepTwoDialogListener implements DialogInterface.OnClickListener {
    /**
     * Must match the dialog the listener is attached to; the dialog and button index are forwarded
     * unchanged.
     */
    public final int kind;
    public final EnvoyReplacementStepTwoFragment fragment;

    public EnvoyReplacementStepTwoDialogListener(EnvoyReplacementStepTwoFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 clears the new Envoy serial; every other kind clears the Solrovo serial, so an
        // unassigned kind still erases data.
        switch (kind) {
            case 0:
                this.fragment.clearNewEnvoySerialNumber(dialog, which);
                break;
            default:
                this.fragment.clearNewSolrovoSerialNumber(dialog, which);
                break;
        }
    }
}
