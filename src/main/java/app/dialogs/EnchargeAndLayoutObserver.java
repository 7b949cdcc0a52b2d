/*
 * Forwards values from a lifecycle Observer to one of six static handlers on
 * EnchargeAndLayoutFragment. The kind fixed at construction chooses the handler, which receives
 * the held fragment plus the new value cast to the type it expects.
 */
package app.dialogs;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeAndLayoutFragment;

import java.util.ArrayList;
import java.util.List;

public final class EnchargeAndLayoutObserver implements Observer {
    // selects which fragment callback onChanged forwards to
    public final int kind;
    public final EnchargeAndLayoutFragment fragment;

    public EnchargeAndLayoutObserver(EnchargeAndLayoutFragment enchargeAndLayoutFragment, int i) {
        this.kind = i;
        this.fragment = enchargeAndLayoutFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // The value arrives as Object and is cast per kind. Kind 0 expects an ArrayList and kind 3
        // a List, kinds 1, 2 and 4 a String, and any other kind a Boolean. A value of the wrong
        // type throws ClassCastException, while null passes the cast unchanged.
        switch (this.kind) {
            case 0:
                EnchargeAndLayoutFragment.onArraysChanged$lambda$20(this.fragment, (ArrayList) obj);
                return;
            case 1:
                EnchargeAndLayoutFragment.forwardLoading$lambda$2(this.fragment, (String) obj);
                return;
            case 2:
                EnchargeAndLayoutFragment.onBatteryArraysChanged$lambda$18(this.fragment, (String) obj);
                return;
            case 3:
                EnchargeAndLayoutFragment.onEnchargesChanged$lambda$19(this.fragment, (List) obj);
                return;
            case 4:
                EnchargeAndLayoutFragment.showErrorDialog$lambda$5(this.fragment, (String) obj);
                return;
            default:
                EnchargeAndLayoutFragment.forwardPhoneEnvoyConnected$lambda$1(this.fragment, (Boolean) obj);
                return;
        }
    }
}
