/*
 * Packages a spinner show or hide for the captured StatusViewHolder as a Runnable, so the toggle
 * happens only when run() is invoked.
 */
package app.provision.callbacks;

import com.dalvaza.installer.view.systems.provision.EnvoyProvisionAdapter;

/**
 * Runnable that shows or hides a StatusViewHolder's spinner, chosen by
 * {@code selector}.
 */
public final class StatusViewHolderRunnable implements Runnable {
    public final int selector;
    public final EnvoyProvisionAdapter.StatusViewHolder holder;

    public StatusViewHolderRunnable(EnvoyProvisionAdapter.StatusViewHolder holder, int selector) {
        this.selector = selector;
        this.holder = holder;
    }

    @Override
    public void run() {
        // Only selector 0 shows the spinner; 1 and every other value hide it.
        switch (selector) {
            case 0: EnvoyProvisionAdapter.StatusViewHolder.access$showSpinner(holder); return;
            case 1: default: EnvoyProvisionAdapter.StatusViewHolder.access$hideSpinner(holder); return;
        }
    }
}
