/*
 * Turns a view click into a call on one of nine static EnvoyProvisionFragment handlers, each given
 * the fragment captured at construction and the clicked view. The selector is stored once and
 * never changes, so each instance always triggers the same handler.
 */
package app.provision.callbacks;

import android.view.View;

import com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment;

/**
 * Click listener for EnvoyProvisionFragment. The {@code selector} picks which
 * of the fragment's click handlers is called.
 */
public final class ProvisionFragmentClickListener implements View.OnClickListener {
    public final int selector;
    /**
     * Not used in this class; it is passed to the handler, and the listener keeps it reachable for
     * as long as the listener itself is held.
     */
    public final EnvoyProvisionFragment fragment;

    public ProvisionFragmentClickListener(EnvoyProvisionFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // No cast is needed because every handler takes a View. Out-of-range selectors, such as
        // 12, run the setupObservers handler through default.
        switch (selector) {
            case 0: EnvoyProvisionFragment.access$onViewCreated$lambda$13(fragment, v); return;
            case 1: EnvoyProvisionFragment.access$onViewCreated$lambda$14(fragment, v); return;
            case 2: EnvoyProvisionFragment.access$onViewCreated$lambda$16(fragment, v); return;
            case 3: EnvoyProvisionFragment.access$onViewCreated$lambda$19(fragment, v); return;
            case 4: EnvoyProvisionFragment.access$onViewCreated$lambda$20(fragment, v); return;
            case 5: EnvoyProvisionFragment.access$onViewCreated$lambda$48(fragment, v); return;
            case 6: EnvoyProvisionFragment.access$onViewCreated$lambda$9(fragment, v); return;
            case 7: EnvoyProvisionFragment.access$setupClickObservers(fragment, v); return;
            case 8: default: EnvoyProvisionFragment.access$setupObservers(fragment, v); return;
        }
    }
}
