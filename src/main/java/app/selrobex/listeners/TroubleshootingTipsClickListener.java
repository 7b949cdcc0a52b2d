package app.selrobex.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.selrobex.EnvoyTroubleshootingTipsFragment;

/**
 * Lambda click listeners for {@link com.dalvaza.installer.view.systems.selrobex.EnvoyTroubleshootingTipsFragment}
 */
public final class TroubleshootingTipsClickListener implements View.OnClickListener {

    /** Reference to the parent fragment */
    public final EnvoyTroubleshootingTipsFragment fragment;
    /** Mode indicating which click handler to invoke. */
    public final int mode;

    /**
     * Constructor
     *
     * @param fragment {@link com.dalvaza.installer.view.systems.selrobex.EnvoyTroubleshootingTipsFragment}
     * @param mode     indicating which click handler to invoke
     */
    public TroubleshootingTipsClickListener(EnvoyTroubleshootingTipsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Only mode 0 selects the primary action; every other value, including negatives, runs the
        // secondary action.
        switch (mode) {
            case 0:
                EnvoyTroubleshootingTipsFragment.onPrimaryActionClick(fragment, view);
                break;
            default:
                EnvoyTroubleshootingTipsFragment.onSecondaryActionClick(fragment, view);
                break;
        }
    }
}
