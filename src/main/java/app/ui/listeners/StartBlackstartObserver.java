/*
 * Acts as an androidx lifecycle Observer for StartBlackstartFragment, handing each new value and
 * the stored fragment to one of three static handlers. Kind 0 expects a HashMap, while kind 1 and
 * any other kind expect a Boolean.
 */
package app.ui.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.support.systemrecovery.StartBlackstartFragment;

import java.util.HashMap;

public final class StartBlackstartObserver implements Observer {

    public final int kind;
    public final StartBlackstartFragment fragment;

    public StartBlackstartObserver(StartBlackstartFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * A value of the wrong type throws ClassCastException, while null passes the cast and reaches
     * the handler as null.
     */
    public final void onChanged(Object object) {
        switch (kind) {
            case 0:
                StartBlackstartFragment.onEnsembleDevicesChanged(fragment, (HashMap) object);
                break;
            case 1:
                StartBlackstartFragment.onDismissDialogChanged(fragment, (Boolean) object);
                break;
            default:
                StartBlackstartFragment.onExitRequested(fragment, (Boolean) object);
                break;
        }
    }
}
