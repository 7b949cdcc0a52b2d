package app.selrobex.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.selrobex.EnvoyTroubleshootingTipsFragment;

/**
 * Observers for {@link com.dalvaza.installer.view.systems.selrobex.EnvoyTroubleshootingTipsFragment}
 */
public final class TroubleshootingTipsObserver implements Observer {

    /** Reference to the parent fragment */
    public final EnvoyTroubleshootingTipsFragment fragment;
    /** Mode indicating which observer handler to invoke. */
    public final int mode;

    /**
     * Constructor
     *
     * @param fragment {@link com.dalvaza.installer.view.systems.selrobex.EnvoyTroubleshootingTipsFragment}
     * @param mode     indicating which observer handler to invoke
     */
    public TroubleshootingTipsObserver(EnvoyTroubleshootingTipsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        // Mode 0 expects a Boolean status and every other mode a String message; a value of the
        // wrong type throws ClassCastException here at delivery time, not when the observer is
        // registered.
        switch (mode) {
            case 0:
                // A null value passes the cast unchanged, so the handler must accept null.
                EnvoyTroubleshootingTipsFragment.onStatusChanged(fragment, (
                        java.lang.Boolean)
                        o
                );
                break;
            default:
                EnvoyTroubleshootingTipsFragment.onMessageChanged(fragment, (
                        java.lang.String)
                        o
                );
                break;
        }
    }
}
