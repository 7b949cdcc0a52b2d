/*
 * Forwards a dialog button press to one of two static fragment handlers, passing along the Bundle
 * captured when the listener was built and the button index the dialog reports.
 */
package app.integrator.listeners;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dalvaza.installer.integratorgateway.IntegratorGatewayDetailsFragment;

/**
 * An {@link android.content.DialogInterface.OnClickListener} that forwards the click, together
 * with the stored bundle, to the fragment handler chosen by the selector field.
 */
public final class IntegratorGatewayDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 -> {@link IntegratorGatewayDetailsFragment#onUpdateConfigDialogClick}, anything else ->
     * {@link IntegratorGatewayDetailsFragment#onSaveDialogClick}.
     */
    public final int selector;
    public final IntegratorGatewayDetailsFragment fragment;
    /**
     * Captured at construction and handed to whichever handler runs; the same Bundle reference
     * goes out on every click, so a handler that changes it affects later clicks.
     */
    public final Bundle bundle;

    public IntegratorGatewayDialogListener(IntegratorGatewayDetailsFragment integratorGatewayDetailsFragment, Bundle bundle, int i) {
        this.selector = i;
        this.fragment = integratorGatewayDetailsFragment;
        this.bundle = bundle;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int i = this.selector;
        Bundle bundle = this.bundle;
        IntegratorGatewayDetailsFragment integratorGatewayDetailsFragment = this.fragment;
        // Only selector 0 reaches the config update handler; 1 and -1 both save.
        switch (i) {
            case 0:
                IntegratorGatewayDetailsFragment.onUpdateConfigDialogClick(integratorGatewayDetailsFragment, bundle, dialogInterface, which);
                return;
            default:
                IntegratorGatewayDetailsFragment.onSaveDialogClick(integratorGatewayDetailsFragment, bundle, dialogInterface, which);
                return;
        }
    }
}
