/*
 * Wraps one of three EnvoyProvisionFragment tasks as a Runnable that needs only the captured
 * fragment.
 */
package app.provision.callbacks;

import com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment;

/**
 * Runnable for EnvoyProvisionFragment. The {@code selector} picks which of the
 * fragment's tasks is run.
 */
public final class ProvisionFragmentRunnable implements Runnable {
    public final int selector;
    public final EnvoyProvisionFragment fragment;

    public ProvisionFragmentRunnable(EnvoyProvisionFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Selectors 0 and 1 each pick their own task. Selector 2 and every other value run the
        // third task, so an unknown selector still runs a task.
        switch (selector) {
            case 0: EnvoyProvisionFragment.access$onViewCreated$lambda$15(fragment); return;
            case 1: EnvoyProvisionFragment.access$onViewCreated$lambda$18(fragment); return;
            case 2: default: EnvoyProvisionFragment.access$onViewCreated$lambda$21(fragment); return;
        }
    }
}
