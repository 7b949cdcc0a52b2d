/*
 * Feeds observed values into five static handlers on EnchargeListFragmentOld, always passing the
 * stored fragment first. The handlers cover the device list, messages, the phone connection flag,
 * a limit-power checkbox and errors.
 */
package app.dialogs;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeListFragmentOld;

import java.util.List;

public final class EnchargeListOldObserver implements Observer {
    // selects which fragment callback onChanged forwards to
    public final int kind;
    public final EnchargeListFragmentOld fragment;

    public EnchargeListOldObserver(EnchargeListFragmentOld enchargeListFragmentOld, int i) {
        this.kind = i;
        this.fragment = enchargeListFragmentOld;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // The cast depends on kind: 0 takes a List, 1 a String, 2 and 3 a Boolean, and any other
        // value an Error model. A mismatch throws ClassCastException, while a null value reaches
        // the handler without failing the cast.
        switch (this.kind) {
            case 0:
                EnchargeListFragmentOld.onEnchargesChanged$lambda$12(this.fragment, (List) obj);
                return;
            case 1:
                EnchargeListFragmentOld.onMessageChanged$lambda$15(this.fragment, (String) obj);
                return;
            case 2:
                EnchargeListFragmentOld.handlePhoneEnvoyConnected$lambda$43(this.fragment, (Boolean) obj);
                return;
            case 3:
                EnchargeListFragmentOld.updateLimitPowerCheckBox$lambda$25(this.fragment, (Boolean) obj);
                return;
            default:
                EnchargeListFragmentOld.onErrorChanged$lambda$14(this.fragment, (com.dalvaza.installer.model.data.Error) obj);
                return;
        }
    }
}
