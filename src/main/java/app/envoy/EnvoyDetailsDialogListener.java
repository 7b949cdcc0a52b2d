/*
 * Routes a dialog button press to one of two static EnvoyDetailsFragment callbacks. The fragment,
 * the Bundle and the selecting integer are all captured at construction. The dialog and its
 * which-button index are passed through untouched along with that Bundle.
 */
package app.envoy;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment;

public final class EnvoyDetailsDialogListener implements DialogInterface.OnClickListener {
    // Selects which fragment callback the click is forwarded to
    public final int type;
    public final EnvoyDetailsFragment fragment;
    public final Bundle bundle;

    public EnvoyDetailsDialogListener(EnvoyDetailsFragment envoyDetailsFragment, Bundle bundle, int i) {
        this.type = i;
        this.fragment = envoyDetailsFragment;
        this.bundle = bundle;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.type;
        Bundle bundle = this.bundle;
        EnvoyDetailsFragment envoyDetailsFragment = this.fragment;
        switch (i2) {
            case 0:
                EnvoyDetailsFragment.onRemoveEnvoyPositive(envoyDetailsFragment, bundle, dialogInterface, i);
                return;
            // Type 0 picks the positive-removal callback; every other value, whether 1 or -7,
            // falls through to onPerformRemoveEnvoyClick.
            default:
                EnvoyDetailsFragment.onPerformRemoveEnvoyClick(envoyDetailsFragment, bundle, dialogInterface, i);
                return;
        }
    }
}
