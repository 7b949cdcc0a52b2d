/*
 * Runs one of two static EnvoyDetailsFragment actions on the held fragment, chosen by the integer
 * fixed at construction. It needs no arguments, so it can be posted to any Runnable executor.
 */
package app.envoy;

import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment;

public final class EnvoyDetailsRunnable implements Runnable {
    // Selects which fragment action run() performs
    public final int type;
    public final EnvoyDetailsFragment fragment;

    public EnvoyDetailsRunnable(EnvoyDetailsFragment envoyDetailsFragment, int i) {
        this.type = i;
        this.fragment = envoyDetailsFragment;
    }

    @Override
    public final void run() {
        int i = this.type;
        EnvoyDetailsFragment envoyDetailsFragment = this.fragment;
        switch (i) {
            case 0:
                EnvoyDetailsFragment.onSetUpDefaultsRequested(envoyDetailsFragment);
                return;
            // Any type other than 0, for example 1 or 5, runs the PLC scan status check.
            default:
                EnvoyDetailsFragment.runPlcScanStatusCheck(envoyDetailsFragment);
                return;
        }
    }
}
